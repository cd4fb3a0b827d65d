/*
 * Builds a D-pad-driven on-screen keyboard inside an AbsoluteLayout, placing every key at absolute
 * coordinates once the first layout gives the view a size. One of three layouts is built: mode 1
 * is a four-column grid of ten digits with delete and clear, mode 2 has an abc tab and a history
 * tab over 36 keys, and mode 3 adds uppercase and symbol tabs. Key clicks edit one shared text
 * buffer and, when it changed, pass the text with "_" appended to the registered
 * KeyboardInputListener; picking a history row replaces the buffer, and the last row clears the
 * history. MENU cycles tabs through moveFocus, which calls updateKeyboard to relabel the keys or
 * swap them for the history list. D-pad presses in directions enabled in focusFlags are not
 * consumed, and on an edge key they set switchFocusOut and move the focus image out of sight.
 */
package com.solraren.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

public class XKeyboardView extends LinearLayout
      implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener {
   private final String TAG = "XKeyboardView";
   private final int defaultRowGap = 32;
   private final int defaultDelay = 200;
   private final int defaultCount = 36;
   private final int defaultMargin = 6;
   private final int defaultSmallText = 14;
   private final int defaultButtonHeight = 40;
   private final int defaultLargeText = 24;
   private Context context;
   private View inflatedView;
   /**
    * Text sizes for tabs, character keys and bottom buttons; the two-argument constructor may
    * override each from the attribute set.
    */
   private int topTextSize = 14;
   private int keyTextSize = 40;
   private int bottomTextSize = 24;
   /**
    * Bit set of directions in which a D-pad press is passed on so focus can leave the keyboard: 1
    * left, 2 right, 4 up, 8 down, as tested in onKey. The default 2 enables only right.
    */
   private int focusFlags = 2;
   /**
    * 1 builds the digit grid, 2 the abc and history tabs, 3 all four tabs; the two-argument
    * constructor turns any other attribute value into 3.
    */
   int keyboardMode = 3;
   /**
    * Taken from the first sized layout; every key position and size is derived from these two
    * values.
    */
   private int width;
   private int height;
   /**
    * 36 keys in 6 columns give 6 rows; each label array below is indexed by key position, so it
    * must hold at least keyCount entries.
    */
   private int columns = 6;
   private int keyCount = 36;
   /**
    * Mode 1 grid: 10 digit keys in 4 columns make 3 rows, and delete and clear fill the two cells
    * the digits leave free in the last row.
    */
   private int gridColumns = 4;
   private int gridKeyCount = 10;
   private int defaultGridCount = 10;
   private final int defaultWidth = 250;
   /**
    * Receives every button in a fixed order; hideFocusOnEdge identifies edge keys by their child
    * index in this layout.
    */
   private AbsoluteLayout keyboardLayout = null;
   ImageView focusImage = null;
   View emptyView = null;
   Button abcButton = null;
   Button upperButton = null;
   Button symbolButton = null;
   Button switchButton = null;
   /**
    * Tab whose labels the keys show. onClick picks the typed character from the array of this tab,
    * so while it matches none of the three letter tabs a key click types nothing.
    */
   Button currentTab = null;
   Button lastLowerButton = null;
   /**
    * View remembered when MENU moves away; leaving the history tab returns focus here.
    */
   private Button lastFocusedButton = null;
   private StringBuffer inputText = null;
   private String lastChar = null;
   private Button spaceButton = null;
   private Button deleteButton = null;
   private Button clearButton = null;
   private TextView hintText = null;
   /**
    * Set when a press in an enabled direction comes from an edge key; cleared again by
    * restoreFocusState and exposed by isSwitchFocusOut.
    */
   boolean switchFocusOut = false;
   AbsoluteLayout.LayoutParams focusLayoutParams = null;
   ListView historyList = null;
   /**
    * After setHistory the last entry is always the clear entry, which onItemClick treats as a
    * command rather than text.
    */
   private List historyItems = null;
   /**
    * Labels the history tab and ends the clear entry; initialize picks it by mode.
    */
   private String lastItemText = null;
   private boolean showHistory = true;
   /**
    * Character keys in the order they were added; null until the keyboard is built, which onLayout
    * uses as its built-once marker.
    */
   private List keyButtons = null;
   /**
    * 26 letters then 10 digits; upperKeys mirrors it with capitals, so the digits sit at indexes
    * 26 to 35 on both tabs.
    */
   private String[] lowerKeys = new String[] {
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
            "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z",
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
   };
   private String[] upperKeys = new String[] {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
   };
   /**
    * 36 entries, the same count as keyCount, so each key has a symbol label.
    */
   private String[] symbolKeys = new String[] {
            "!", "@", "#", "$", "%", "&", "~", "*", "\\", "/", "?",
            "^", "_", "`", ";", ":", "|", "=", "e", "n", "[", "]",
            "{", "}", "c", "u", ".", ",", "+", "-", "o", "a", "(", ")", "'", "\""
   };
   /**
    * 10 entries, one per key of the mode 1 grid.
    */
   private String[] numberKeys = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
   private KeyboardInputListener keyboardListener = null;

   public XKeyboardView(Context context) {
      super(context);
      this.initialize(context);
   }

   public XKeyboardView(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
      TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.themeStyleable);
      // Attribute index 0 is the mode; values other than 1, 2 or 3 fall back to 3.
      int mode = typedArray.getInteger(0, 3);
      if (mode == 1 || mode == 2 || mode == 3) {
         this.keyboardMode = mode;
      } else {
         this.keyboardMode = 3;
      }

      // Indexes 1 to 3 are the tab, key and bottom-row text sizes; zero or negative values keep
      // the field defaults.
      int size = typedArray.getInteger(1, 14);
      if (size > 0) {
         this.topTextSize = size;
      }

      size = typedArray.getInteger(2, 40);
      if (size > 0) {
         this.keyTextSize = size;
      }

      size = typedArray.getInteger(3, 24);
      if (size > 0) {
         this.bottomTextSize = size;
      }
      typedArray.recycle();
      // Must come after the mode is set, because initialize chooses lastItemText from
      // keyboardMode.
      this.initialize(context);
   }

   /**
    * The attribute set goes only to the superclass and the third argument is not read, so mode and
    * sizes keep their field defaults.
    */
   public XKeyboardView(Context context, AttributeSet attributeSet, int themeResId) {
      super(context, attributeSet);
      this.initialize(context);
   }

   /**
    * Inflates the layout into this view and finds the absolute layout and focus image. Keys are
    * not created here because their sizes need the measured width and height, which arrive in
    * onLayout.
    */
   private void initialize(Context context) {
      this.inflatedView = LayoutInflater.from(context).inflate(R.layout.xkeyboardview, this, true);
      this.context = context;
      this.keyboardLayout = (AbsoluteLayout) this.findViewById(R.id.XKeyboardAbsLayout);
      this.focusImage = (ImageView) this.findViewById(R.id.XKeyboardFocus);
      this.inputText = new StringBuffer();
      this.lastChar = new String();
      this.switchFocusOut = false;
      this.historyItems = new ArrayList();
      // Mode 2 labels the history tab with the search-item string; the other modes use the
      // last-item string.
      if (this.keyboardMode == 2) {
         this.lastItemText = this.getResources().getString(R.string.keyboard_search_item);
      } else {
         this.lastItemText = this.getResources().getString(R.string.keyboard_last_item);
      }
      this.showHistory = true;
   }

   /**
    * Handles MENU in modes 2 and 3 by advancing currentTab one step, then redrawing through
    * updateKeyboard; mode 1 is ignored.
    */
   private void moveFocus(View view) {
      if (this.keyboardMode == 3) {
         // A key or the history list sent MENU: only the tab selection and key labels change, and
         // focus stays on the same view.
         if (view != this.abcButton && view != this.upperButton && view != this.symbolButton && view != this.switchButton) {
            if (this.currentTab == this.abcButton) {
               this.currentTab = this.upperButton;
            } else if (this.currentTab == this.upperButton) {
               this.currentTab = this.symbolButton;
            } else if (this.currentTab == this.symbolButton) {
               // With history hidden the history tab is skipped, so the cycle is abc, ABC, #+=,
               // abc.
               if (this.showHistory) {
                  this.currentTab = this.switchButton;
               } else {
                  this.currentTab = this.abcButton;
               }
            } else if (this.currentTab == this.switchButton) {
               this.currentTab = this.abcButton;
            }

            // The list is not a Button, so it is never stored as the view to return to.
            if (view != this.historyList) {
               this.lastFocusedButton = (Button) view;
            }
            this.updateKeyboard();
         } else {
            // A tab sent MENU: focus moves to the next tab together with the selection.
            if (view == this.abcButton) {
               this.lastFocusedButton = (Button) view;
               this.currentTab = this.upperButton;
               this.currentTab.requestFocus();
            } else if (view == this.upperButton) {
               this.lastFocusedButton = (Button) view;
               this.currentTab = this.symbolButton;
               this.currentTab.requestFocus();
            } else if (view == this.symbolButton) {
               this.lastFocusedButton = (Button) view;
               if (this.showHistory) {
                  this.currentTab = this.switchButton;
               } else {
                  this.currentTab = this.abcButton;
               }
               this.currentTab.requestFocus();
            } else if (view == this.switchButton) {
               this.currentTab = this.abcButton;
               if (this.lastFocusedButton == this.symbolButton) {
                  this.currentTab.requestFocus();
               } else if (this.lastFocusedButton != null) {
                  this.lastFocusedButton.setVisibility(View.VISIBLE);
                  this.lastFocusedButton.requestFocus();
               }
            }
            this.updateKeyboard();
         }
      } else if (this.keyboardMode == 2) {
         // Same cycle with only two tabs: abc and history alternate.
         if (view != this.abcButton && view != this.switchButton) {
            if (this.currentTab == this.abcButton) {
               this.currentTab = this.switchButton;
            } else if (this.currentTab == this.switchButton) {
               this.currentTab = this.abcButton;
            }
            if (view != this.historyList) {
               this.lastFocusedButton = (Button) view;
            }
            this.updateKeyboard();
         } else {
            if (view == this.abcButton) {
               this.lastFocusedButton = (Button) view;
               this.currentTab = this.switchButton;
               this.currentTab.requestFocus();
            } else if (view == this.switchButton) {
               this.currentTab = this.abcButton;
               // Here the tab branch stores the abc tab, so in that case focus simply returns to
               // the abc tab.
               if (this.lastFocusedButton == this.abcButton) {
                  this.currentTab.requestFocus();
               } else if (this.lastFocusedButton != null) {
                  this.lastFocusedButton.setVisibility(View.VISIBLE);
                  this.lastFocusedButton.requestFocus();
               }
            }
            this.updateKeyboard();
         }
      }
   }

   // Child indexes lying on the given edge; moving past one of them hands focus out of the keyboard.
   private void hideFocusOnEdge(View view, int direction) {
      int[] edgeIndexes = null;
      // Indexes below follow the order buildKeyboard adds views, with the first tab at index 1;
      // the history list and hint text appear in no table.
      int childIndex = this.keyboardLayout.indexOfChild(view);
      if (this.keyboardMode == 3) {
         if (direction == 2) {
            if (!this.showHistory) {
               // Mode 3: tabs 1 to 4, keys 5 to 40 in rows of six, bottom buttons 41 to 43. The
               // right edge is the last tab plus key column 5 (children 10, 16, ... 40); without
               // history the history tab is invisible, so the symbol tab at 3 is rightmost.
               edgeIndexes = new int[]{3, 10, 16, 22, 28, 34, 40};
            } else {
               edgeIndexes = new int[]{4, 10, 16, 22, 28, 34, 40};
            }
         } else if (direction == 1) {
            // Left edge: the abc tab, key column 0 (5, 11, ... 35) and the space button at 41.
            edgeIndexes = new int[]{1, 5, 11, 17, 23, 29, 35, 41};
         } else if (direction == 4) {
            edgeIndexes = new int[]{1, 2, 3, 4};
         } else {
            if (direction != 8) {
               return;
            }
            // Down edge is the space, delete and clear row.
            edgeIndexes = new int[]{41, 42, 43};
         }
      } else if (this.keyboardMode == 2) {
         if (direction == 2) {
            // Mode 2 has two tabs, so keys run 3 to 38 and every key index is two lower than in
            // mode 3, e.g. the first row's right key is 8 instead of 10.
            edgeIndexes = new int[]{2, 8, 14, 20, 26, 32, 38};
         } else if (direction == 1) {
            edgeIndexes = new int[]{1, 3, 9, 15, 21, 27, 33, 39};
         } else if (direction == 4) {
            edgeIndexes = new int[]{1, 2};
         } else {
            if (direction != 8) {
               return;
            }
            edgeIndexes = new int[]{39, 40, 41};
         }
      } else {
         if (this.keyboardMode != 1) {
            return;
         }
         if (direction == 2) {
            // Mode 1: keys 1 to 10 then delete 11 and clear 12 in rows of four; right edge 4, 8,
            // 12, left edge 1, 5, 9.
            edgeIndexes = new int[]{4, 8, 12};
         } else if (direction == 1) {
            edgeIndexes = new int[]{1, 5, 9};
         } else if (direction == 4) {
            edgeIndexes = new int[]{1, 2, 3, 4};
         } else {
            if (direction != 8) {
               return;
            }
            edgeIndexes = new int[]{9, 10, 11, 12};
         }
      }

      // A view not in the table, such as an inner key, leaves switchFocusOut and the focus image
      // unchanged.
      for (int index = 0; index < edgeIndexes.length; ++index) {
         if (childIndex == edgeIndexes[index]) {
            this.switchFocusOut = true;
            if (this.focusImage != null) {
               // A 100 by 100 box at -1000, -1000 puts the focus image outside the visible area.
               this.focusImage.setLayoutParams(new AbsoluteLayout.LayoutParams(100, 100, -1000, -1000));
            }
            Log.d(TAG, "------------->mSwitchFocusOut = true");
         }
      }
   }

   /**
    * Shared by every key, tab and bottom button: all clicks and key events go to this view's
    * onClick and onKey, and focus changes to a KeyboardFocusListener bound to this view. Tabs and
    * bottom buttons override the text size afterwards.
    */
   private void setupKeyButton(Button button) {
      button.setTextSize((float) this.keyTextSize);
      button.setTextColor(Color.WHITE);
      button.setPadding(2, 0, 2, 2);
      button.setOnFocusChangeListener(new KeyboardFocusListener(this));
      button.setBackgroundColor(Color.TRANSPARENT);
      button.setOnClickListener(this);
      button.setOnKeyListener(this);
   }

   private void buildGridKeyboard() {
      // Ceiling division: 10 keys in 4 columns give 3 rows.
      int rows = (this.gridKeyCount + this.gridColumns - 1) / this.gridColumns;
      int left = 6;
      int top = 6;
      int columnGap = 0;
      int rowGap = 0;
      // With zero gaps and 6 px margins: width 250 gives (250 - 12) / 4 = 59; height 200 gives
      // (200 - 6) / 3 = 64, capped to 59 so keys are never taller than wide.
      int buttonWidth = (this.width - 2 * left - (this.gridColumns - 1) * columnGap) / this.gridColumns;
      int buttonHeight = (this.height - top - (rows - 1) * rowGap) / rows;
      if (buttonHeight > buttonWidth) {
         buttonHeight = buttonWidth;
      }

      Log.d(TAG, "-------------> button_width = " + buttonWidth + ",button_height" + buttonHeight);

      this.keyButtons = new ArrayList();
      for (int index = 0; index < this.gridKeyCount; ++index) {
         Button key = new Button(this.context);
         int column = index % this.gridColumns;
         int row = index / this.gridColumns;
         key.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth, buttonHeight,
               left + column * (buttonWidth + columnGap), top + row * (buttonHeight + rowGap)));
         // onClick reads numberKeys at the same index, so label and typed digit always match.
         key.setText(this.numberKeys[index]);
         this.setupKeyButton(key);
         this.keyButtons.add(key);
         this.keyboardLayout.addView(key);
      }

      ((Button) this.keyButtons.get(0)).requestFocus();
      // Delete and clear take columns 2 and 3 of the third row; digits 8 and 9 fill columns 0 and
      // 1 of that row.
      this.deleteButton = new Button(this.context);
      this.deleteButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth, buttonHeight,
            left + 2 * (buttonWidth + columnGap), top + 2 * (buttonHeight + rowGap)));
      this.deleteButton.setText(R.string.keyboard_delete);
      this.setupKeyButton(this.deleteButton);
      this.deleteButton.setTextSize((float) this.bottomTextSize);
      this.keyboardLayout.addView(this.deleteButton);
      this.clearButton = new Button(this.context);
      this.clearButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonWidth, buttonHeight,
            left + 3 * (buttonWidth + columnGap), top + 2 * (buttonHeight + rowGap)));
      this.clearButton.setText(R.string.keyboard_clear);
      this.setupKeyButton(this.clearButton);
      this.clearButton.setTextSize((float) this.bottomTextSize);
      this.keyboardLayout.addView(this.clearButton);
   }

   private void buildKeyboard() {
      // While width or height is zero nothing is built and keyButtons stays null, so onLayout
      // tries again on the next changed layout.
      if (this.width > 0 && this.height > 0) {
         // Mode 1 builds only the digit grid; no tabs, space, hint or history list exist in that
         // mode.
         if (this.keyboardMode != 3 && this.keyboardMode != 2) {
            if (this.keyboardMode == 1) {
               this.buildGridKeyboard();
               ((Button) this.keyButtons.get(0)).requestFocus();
            }
            return;
         }

         int tabHeight = 32;
         int tabLeft = 0;
         int tabGap = 0;
         int tabTop = 0;
         // With zero margin and gap the tabs split the width evenly: quarters for four tabs,
         // halves in mode 2, thirds in mode 3 without history. Width 250 gives 62, 125 or 83.
         int tabWidth = (this.width + 4 * tabGap + 2 * tabLeft) / 4;
         if (this.keyboardMode == 2) {
            tabWidth = (this.width + 2 * tabGap + 2 * tabLeft) / 2;
         } else if (this.keyboardMode == 3 && !this.showHistory) {
            tabWidth = (this.width + 3 * tabGap + 2 * tabLeft) / 3;
         }

         this.abcButton = new Button(this.context);
         this.abcButton.setLayoutParams(new AbsoluteLayout.LayoutParams(tabWidth, tabHeight, tabLeft + 0 * (tabWidth + tabGap), tabTop));
         this.setupKeyButton(this.abcButton);
         this.abcButton.setText("abc");
         this.abcButton.setTextSize((float) this.topTextSize);
         this.keyboardLayout.addView(this.abcButton);
         if (this.keyboardMode == 3) {
            this.upperButton = new Button(this.context);
            this.upperButton.setLayoutParams(new AbsoluteLayout.LayoutParams(tabWidth, tabHeight, tabLeft + 1 * (tabWidth + tabGap), tabTop));
            this.setupKeyButton(this.upperButton);
            this.upperButton.setText("ABC");
            this.upperButton.setTextSize((float) this.topTextSize);
            this.keyboardLayout.addView(this.upperButton);
            this.symbolButton = new Button(this.context);
            this.symbolButton.setLayoutParams(new AbsoluteLayout.LayoutParams(tabWidth, tabHeight, tabLeft + 2 * (tabWidth + tabGap), tabTop));
            this.setupKeyButton(this.symbolButton);
            this.symbolButton.setText("#+=");
            this.symbolButton.setTextSize((float) this.topTextSize);
            this.keyboardLayout.addView(this.symbolButton);
         }

         this.switchButton = new Button(this.context);
         // In mode 2 the history tab takes the second slot and history is forced on; in mode 3 it
         // takes the fourth slot.
         if (this.keyboardMode == 2) {
            this.switchButton.setLayoutParams(new AbsoluteLayout.LayoutParams(tabWidth, tabHeight, tabLeft + 1 * (tabWidth + tabGap), tabTop));
            this.showHistory = true;
         } else {
            this.switchButton.setLayoutParams(new AbsoluteLayout.LayoutParams(tabWidth, tabHeight, tabLeft + 3 * (tabWidth + tabGap), tabTop));
         }

         this.switchButton.setText(this.lastItemText);
         this.setupKeyButton(this.switchButton);
         this.switchButton.setTextSize((float) this.topTextSize);
         this.keyboardLayout.addView(this.switchButton);
         // Kept in the layout while invisible, so the child indexes that hideFocusOnEdge uses do
         // not shift.
         if (!this.showHistory) {
            this.switchButton.setVisibility(View.INVISIBLE);
         }

         int keyLeft = 6;
         int keyGap = 0;
         int keyTop = 47;
         // 36 keys in 6 columns give 6 rows.
         int rows = (this.keyCount + this.columns - 1) / this.columns;
         int rowGap = 0;
         // Height is split into rows + 2 slots: six key rows, the bottom button row and the hint
         // row. Width 250, height 400: keyWidth (250 - 12) / 6 = 39, keyHeight (400 - 47) / 8 =
         // 44, capped to 39.
         int keyWidth = (this.width - 2 * keyLeft - (this.columns - 1) * keyGap) / this.columns;
         int keyHeight = (this.height - keyTop - (rows + 1) * rowGap) / (rows + 2);
         if (keyHeight > keyWidth) {
            keyHeight = keyWidth;
         }

         Log.d(TAG, "-------------> button_width = " + keyWidth + ",button_height" + keyHeight);
         this.keyButtons = new ArrayList();

         for (int index = 0; index < this.keyCount; ++index) {
            Button key = new Button(this.context);
            int column = index % this.columns;
            int row = index / this.columns;
            key.setLayoutParams(new AbsoluteLayout.LayoutParams(keyWidth, keyHeight,
                  keyLeft + column * (keyWidth + keyGap), keyTop + row * (keyHeight + rowGap)));
            // Keys start with lowercase labels; updateKeyboard relabels them when the tab changes.
            key.setText(this.lowerKeys[index]);
            this.setupKeyButton(key);
            this.keyButtons.add(key);
            this.keyboardLayout.addView(key);
         }

         // Space, delete and clear are centred in one row below the key grid.
         int bottomLeft = (this.width - 3 * keyWidth - 2 * 15) / 2;
         // With keyWidth 39 and width 250 the row starts at (250 - 117 - 30) / 2 = 51, buttons 15
         // px apart, at y = 47 + 39 * 6 + 5 = 286.
         this.spaceButton = new Button(this.context);
         this.spaceButton.setLayoutParams(new AbsoluteLayout.LayoutParams(keyWidth, keyHeight,
               bottomLeft + (keyWidth + 15) * 0, keyTop + (keyHeight + rowGap) * 6 + 5));
         this.spaceButton.setText(R.string.keyboard_space);
         this.setupKeyButton(this.spaceButton);
         this.spaceButton.setTextSize((float) this.bottomTextSize);
         this.keyboardLayout.addView(this.spaceButton);
         this.deleteButton = new Button(this.context);
         this.deleteButton.setLayoutParams(new AbsoluteLayout.LayoutParams(keyWidth, keyHeight,
               bottomLeft + (keyWidth + 15) * 1, keyTop + (keyHeight + rowGap) * 6 + 5));
         this.deleteButton.setText(R.string.keyboard_delete);
         this.setupKeyButton(this.deleteButton);
         this.deleteButton.setTextSize((float) this.bottomTextSize);
         this.keyboardLayout.addView(this.deleteButton);
         this.clearButton = new Button(this.context);
         this.clearButton.setLayoutParams(new AbsoluteLayout.LayoutParams(keyWidth, keyHeight,
               bottomLeft + (keyWidth + 15) * 2, keyTop + (keyHeight + rowGap) * 6 + 5));
         this.clearButton.setText(R.string.keyboard_clear);
         this.setupKeyButton(this.clearButton);
         this.clearButton.setTextSize((float) this.bottomTextSize);
         this.keyboardLayout.addView(this.clearButton);
         this.hintText = new TextView(this.context);
         // The hint spans the full width one row
         // below the bottom buttons.
         this.hintText.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, keyTop + (keyHeight + rowGap) * 7));
         this.hintText.setText(R.string.keyboard_press_info);
         this.hintText.setTextSize((float) this.bottomTextSize);
         this.hintText.setGravity(Gravity.CENTER);
         this.keyboardLayout.addView(this.hintText);
         // The list exists only if history held an entry plus the clear entry when this ran, so
         // setHistory must come before the first sized layout. It covers the key area from y 36
         // and stays invisible until the history tab is selected.
         if (this.historyItems.size() > 1 && this.showHistory) {
            int listTop = 36;
            int listWidth = this.width - 2 * keyLeft;
            int listHeight = this.height - listTop - 30;
            this.historyList = new ListView(this.context);
            this.historyList.setLayoutParams(new AbsoluteLayout.LayoutParams(listWidth, listHeight, keyLeft, listTop));
            this.historyList.setSelector(R.drawable.list_selected_bg2);
            this.historyList.setDividerHeight(0);
            this.historyList.setOnFocusChangeListener(new KeyboardFocusListener(this));
            this.historyList.setOnItemClickListener(this);
            this.historyList.setOnKeyListener(this);
            this.keyboardLayout.addView(this.historyList);
            this.historyList.setAdapter(new ArrayAdapter(this.context, R.layout.listview_last_used,
                  this.historyItems));
            this.historyList.setVisibility(View.INVISIBLE);
         }

         // Initial focus goes to the abc tab.
         this.abcButton.requestFocus();
      }
   }

   /**
    * Applies currentTab: selected background on its tab and unselected on the others; a letter tab
    * relabels each key from its array by index, while the history tab hides keys and bottom
    * buttons and shows the list. Nothing is changed in mode 1.
    */
   final void updateKeyboard() {
      Log.d(TAG, "-------------> updateKeyboard");
      int index;
      if (this.keyboardMode == 3) {
         // Bottom buttons are made visible first because selecting the history tab hides them.
         this.spaceButton.setVisibility(View.VISIBLE);
         this.deleteButton.setVisibility(View.VISIBLE);
         this.clearButton.setVisibility(View.VISIBLE);
         if (this.currentTab == this.abcButton) {
            this.abcButton.setBackgroundResource(R.drawable.keyboard_top_btn_selected_bg);
            this.upperButton.setBackgroundResource(R.drawable.keyboard_top_btn_unselected_bg);
            this.symbolButton.setBackgroundResource(R.drawable.keyboard_top_btn_unselected_bg);
            this.switchButton.setBackgroundResource(R.drawable.keyboard_top_btn_unselected_bg);

            for (index = 0; index < this.keyButtons.size(); ++index) {
               ((Button) this.keyButtons.get(index)).setVisibility(View.VISIBLE);
               ((Button) this.keyButtons.get(index)).setText(this.lowerKeys[index]);
            }

            if (this.historyList != null) {
               this.historyList.setVisibility(View.INVISIBLE);
            }
         } else if (this.currentTab == this.upperButton) {
            this.abcButton.setBackgroundResource(R.drawable.keyboard_top_btn_unselected_bg);
            this.upperButton.setBackgroundResource(R.drawable.keyboard_top_btn_selected_bg);
            this.symbolButton.setBackgroundResource(R.drawable.keyboard_top_btn_unselected_bg);
            this.switchButton.setBackgroundResource(R.drawable.keyboard_top_btn_unselected_bg);

            for (index = 0; index < this.keyButtons.size(); ++index) {
               ((Button) this.keyButtons.get(index)).setVisibility(View.VISIBLE);
               ((Button) this.keyButtons.get(index)).setText(this.upperKeys[index]);
            }

            if (this.historyList != null) {
               this.historyList.setVisibility(View.INVISIBLE);
            }
         } else if (this.currentTab == this.symbolButton) {
            this.abcButton.setBackgroundResource(R.drawable.keyboard_top_btn_unselected_bg);
            this.upperButton.setBackgroundResource(R.drawable.keyboard_top_btn_unselected_bg);
            this.symbolButton.setBackgroundResource(R.drawable.keyboard_top_btn_selected_bg);
            this.switchButton.setBackgroundResource(R.drawable.keyboard_top_btn_unselected_bg);

            for (index = 0; index < this.keyButtons.size(); ++index) {
               ((Button) this.keyButtons.get(index)).setVisibility(View.VISIBLE);
               ((Button) this.keyButtons.get(index)).setText(this.symbolKeys[index]);
            }

            if (this.historyList != null) {
               this.historyList.setVisibility(View.INVISIBLE);
            }
         } else if (this.currentTab == this.switchButton) {
            this.abcButton.setBackgroundResource(R.drawable.keyboard_top_btn_unselected_bg);
            this.upperButton.setBackgroundResource(R.drawable.keyboard_top_btn_unselected_bg);
            this.symbolButton.setBackgroundResource(R.drawable.keyboard_top_btn_unselected_bg);
            this.switchButton.setBackgroundResource(R.drawable.keyboard_top_btn_selected_bg);

            for (index = 0; index < this.keyButtons.size(); ++index) {
               ((Button) this.keyButtons.get(index)).setVisibility(View.INVISIBLE);
            }
            this.spaceButton.setVisibility(View.INVISIBLE);
            this.deleteButton.setVisibility(View.INVISIBLE);
            this.clearButton.setVisibility(View.INVISIBLE);
            if (this.historyList != null) {
               this.historyList.setVisibility(View.VISIBLE);
            }
         }
      } else if (this.keyboardMode == 2) {
         this.spaceButton.setVisibility(View.VISIBLE);
         this.deleteButton.setVisibility(View.VISIBLE);
         this.clearButton.setVisibility(View.VISIBLE);
         if (this.currentTab == this.abcButton) {
            this.abcButton.setBackgroundResource(R.drawable.keyboard_top_btn_selected_bg);
            this.switchButton.setBackgroundResource(R.drawable.keyboard_top_btn_unselected_bg);

            for (index = 0; index < this.keyButtons.size(); ++index) {
               ((Button) this.keyButtons.get(index)).setVisibility(View.VISIBLE);
               ((Button) this.keyButtons.get(index)).setText(this.lowerKeys[index]);
            }

            if (this.historyList != null) {
               this.historyList.setVisibility(View.INVISIBLE);
            }
         } else if (this.currentTab == this.switchButton) {
            this.abcButton.setBackgroundResource(R.drawable.keyboard_top_btn_unselected_bg);
            this.switchButton.setBackgroundResource(R.drawable.keyboard_top_btn_selected_bg);

            for (index = 0; index < this.keyButtons.size(); ++index) {
               ((Button) this.keyButtons.get(index)).setVisibility(View.INVISIBLE);
            }
            this.spaceButton.setVisibility(View.INVISIBLE);
            this.deleteButton.setVisibility(View.INVISIBLE);
            this.clearButton.setVisibility(View.INVISIBLE);
            if (this.historyList != null) {
               this.historyList.setVisibility(View.VISIBLE);
            }
         }
      }
   }

   public final void setKeyboardListener(KeyboardInputListener inputListener) {
      this.keyboardListener = inputListener;
   }

   public final void setHistory(List items) {
      // A null or empty list leaves the previous entries untouched.
      if (items != null && items.size() != 0) {
         this.historyItems.clear();

         for (int index = 0; index < items.size(); ++index) {
            this.historyItems.add((String) items.get(index));
         }

         // Appends the clear entry, the clear text then lastItemText, as the final row. The list
         // view is not told of the change; refreshHistoryAdapter sets a new adapter.
         this.historyItems.add(new StringBuilder(String.valueOf(this.getResources().getString(R.string.keyboard_clear))).append(" ").append(this.lastItemText).toString());
      }
   }

   public final boolean isSwitchFocusOut() {
      return this.switchFocusOut;
   }

   /**
    * Has no effect when the list was never built, i.e. history held fewer than two entries at
    * build time.
    */
   public final void refreshHistoryAdapter() {
      try {
         if (this.historyList != null) {
            this.historyList.setAdapter(new ArrayAdapter(this.context, R.layout.listview_last_used, this.historyItems));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Restores the default 2, under which only right presses are passed on out of the keyboard.
    */
   public final void resetFocusFlagsForHistory() {
      this.focusFlags = 2;
   }

   /**
    * Focus is back inside the keyboard: later focus changes are handled as moves between keys.
    */
   final void restoreFocusState() {
      this.switchFocusOut = false;
   }

   /**
    * Finds the clicked view by a linear scan of keyButtons; the index equals the list size for
    * tabs and bottom buttons, and tab clicks change nothing. The character comes from the array
    * for the mode or current tab, by index, not from the button text. The listener hears only of
    * real changes, e.g. typing a then b sends "a_" then "ab_", while delete on empty text sends
    * nothing.
    */
   @Override
   public void onClick(View view) {
      boolean changed = false;

      int index;
      for (index = 0; index < this.keyButtons.size() && view != this.keyButtons.get(index); ++index) {
      }

      if (view != this.spaceButton) {
         if (view == this.deleteButton) {
            if (this.inputText.length() > 0) {
               this.inputText.deleteCharAt(this.inputText.length() - 1);
               changed = true;
            }
         } else if (view == this.clearButton) {
            if (this.inputText.length() > 0) {
               this.inputText.delete(0, this.inputText.length());
               changed = true;
            }
         } else if (index < this.keyButtons.size()) {
            String key = new String();
            if (this.keyboardMode == 1) {
               key = this.numberKeys[index];
            } else if (this.currentTab == this.abcButton) {
               key = this.lowerKeys[index];
            } else if (this.currentTab == this.upperButton) {
               key = this.upperKeys[index];
            } else if (this.currentTab == this.symbolButton) {
               key = this.symbolKeys[index];
            }

            if (key.length() > 0) {
               this.inputText.append(key);
               this.lastChar = key;
               changed = true;
            }
         }
      } else {
         this.inputText.append(" ");
         this.lastChar = " ";
         changed = true;
      }

      if (changed && this.keyboardListener != null) {
         this.keyboardListener.onTextChanged(new StringBuilder(String.valueOf(this.inputText.toString())).append("_").toString());
      }
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      if (parent == this.historyList && position >= 0 && position < this.historyItems.size()) {
         // The last row is the clear entry: it empties history, resets the adapter and calls
         // onClear, leaving the typed text as it is.
         if (position == this.historyItems.size() - 1) {
            this.historyItems.clear();
            this.historyList.setAdapter(new ArrayAdapter(this.context, R.layout.listview_last_used, this.historyItems));
            if (this.keyboardListener != null) {
               this.keyboardListener.onClear();
            }
         } else {
            // Picking the entry that already equals the text changes nothing and sends no
            // notification.
            if (!this.inputText.toString().equals(this.historyItems.get(position))) {
               if (this.inputText.length() > 0) {
                  this.inputText.delete(0, this.inputText.length());
               }

               this.inputText.append((String) this.historyItems.get(position));
               if (this.keyboardListener != null) {
                  this.keyboardListener.onTextChanged(new StringBuilder(String.valueOf(this.inputText.toString())).append("_").toString());
               }
            }

         }
      }
   }

   /**
    * Returns true only for events it consumes; false leaves them to the framework's own focus
    * movement. Only ACTION_DOWN presses are acted on.
    */
   @Override
   public boolean onKey(View view, int keyCode, KeyEvent event) {
      boolean handled = true;
      Log.d(TAG, "------------->keyCode = " + keyCode);
      if (view != null && view == this.historyList) {
         // Up on the first history row goes back to the switch tab.
         if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (this.historyList.getSelectedItemPosition() == 0) {
               this.switchButton.requestFocus();
               this.currentTab = this.switchButton;
            } else {
               handled = false;
            }

            return handled;
         }

         // Runs only when right-out is disabled; with the default flags a right press from the
         // list falls through to the general handling below.
         if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN && (this.focusFlags & 2) != 2) {
            this.abcButton.requestFocus();
            this.currentTab = this.abcButton;
            this.updateKeyboard();
            return handled;
         }

         // Left-out is disabled by default, so a left press from the list goes to the symbol tab,
         // or the abc tab in mode 2.
         if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN && (this.focusFlags & 1) != 1) {
            if (this.keyboardMode == 2) {
               this.currentTab = this.abcButton;
            } else {
               this.currentTab = this.symbolButton;
            }

            this.currentTab.requestFocus();
            this.updateKeyboard();
            return handled;
         }
      }

      // MENU cycles tabs; its release falls through to the end and returns false.
      if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
         this.moveFocus(view);
      } else {
         if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
            // With the direction enabled, the press is not consumed so the framework can move
            // focus past the keyboard edge; hideFocusOnEdge marks the exit only if the view lies
            // on that edge.
            if ((this.focusFlags & 2) == 2) {
               Log.e(TAG, "onKey--> right key down....");
               this.hideFocusOnEdge(view, 2);
               return false;
            }
         } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((this.focusFlags & 1) == 1) {
               this.hideFocusOnEdge(view, 1);
               return false;
            }
         } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((this.focusFlags & 4) == 4) {
               this.hideFocusOnEdge(view, 4);
               return false;
            }
         } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.e(TAG, "KEYCODE_DPAD_DOWN---> START......");
            if ((this.focusFlags & 8) == 8) {
               this.hideFocusOnEdge(view, 8);
               return false;
            }

            if (this.abcButton == this.emptyView && this.lastLowerButton != null) {
               Log.e(TAG, "KEYCODE_DPAD_DOWN---> last lower btn request");
               this.lastLowerButton.requestFocus();
               return handled;
            }
         }

         // Presses in disabled directions and all other keys are left to the framework.
         handled = false;
      }

      return handled;
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      Log.d(TAG, "------------------------------> XXKeyboardImageView onLayout()-----------");
      Log.d(TAG, "-------------> changed = " + changed);
      // Keys are built once, at the first bounds change that gives a size, because their sizes are
      // taken from this width and height.
      if (changed && this.keyButtons == null) {
         // Bounds 0..250 by 0..400 give width 250 and height 400, the figures used in the layout
         // examples above.
         this.width = right - left;
         this.height = bottom - top;
         this.buildKeyboard();
      }

      super.onLayout(changed, left, top, right, bottom);
   }
}
