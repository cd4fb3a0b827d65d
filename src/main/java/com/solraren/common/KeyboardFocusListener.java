/*
 * Moves the on-screen keyboard's focus frame to the key that gains focus and tracks the last
 * focused key (emptyView) and the active tab. Focus on the history list hides the frame. Focus
 * coming in from outside restores the saved state and sends focus back to the last key. In modes
 * other than 1, a tab switches the keyboard only when focus comes from another tab or from
 * nothing; otherwise focus returns to the current tab. Any other key gets a frame sized to it that
 * slides over from the previous key. Losing focus hides the frame.
 */
package com.solraren.common;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;

final class KeyboardFocusListener
  implements View.OnFocusChangeListener
{
  final XKeyboardView owner;
  
  KeyboardFocusListener(XKeyboardView xkeyboardview)
  {
    this.owner = xkeyboardview;
  }
  
  public final void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      Log.e("XKeyboardView", "onFocusChange---> START....");
      if ((this.owner.historyList != null) && (v == this.owner.historyList)) {
        this.owner.focusImage.clearAnimation();
        this.owner.focusImage.setVisibility(View.INVISIBLE);
        return;
      }
      
      if (this.owner.switchFocusOut) {
        this.owner.restoreFocusState();
        if (this.owner.emptyView != null)
        {
          AbsoluteLayout.LayoutParams _last = (AbsoluteLayout.LayoutParams)this.owner.emptyView.getLayoutParams();
          
          if (this.owner.focusImage != null) {
            this.owner.focusImage.setVisibility(View.VISIBLE);
            // The frame is 40 px wider and taller than the key, offset by -17 and -14. A 60x40 key
            // at (100, 50) gives a 100x80 frame at (83, 36).
            AbsoluteLayout.LayoutParams _layout = new AbsoluteLayout.LayoutParams(_last.width + 40, _last.height + 40, _last.x - 17, _last.y - 14);
            this.owner.focusImage.setLayoutParams(_layout);
            this.owner.focusLayoutParams = _layout;
          }
          Log.e("XKeyboardView", "onFocusChange----> focus from out,lastView is " + ((Button)this.owner.emptyView).getText());
          this.owner.emptyView.requestFocus();
        }
        
        return;
      }
      
      if (this.owner.keyboardMode != 1) {
        if ((v == this.owner.abcButton) || (v == this.owner.upperButton) || (v == this.owner.symbolButton) || (v == this.owner.switchButton))
        {
          // The tab changes when the previous focus was a tab, or when no tab or key was recorded
          // yet. updateKeyboard runs only if the tab actually differs.
          if ((this.owner.emptyView == this.owner.abcButton) || (this.owner.emptyView == this.owner.upperButton) || (this.owner.emptyView == this.owner.symbolButton) || (this.owner.emptyView == this.owner.switchButton) || (this.owner.currentTab == null) || (this.owner.emptyView == null)) {
            Log.e("XKeyboardView", "onFocusChange--->step3");
            if (this.owner.currentTab != (Button)v){
            	 this.owner.currentTab = ((Button)v);
                 this.owner.updateKeyboard();
                 Log.e("XKeyboardView", "onFocusChange--->step4");
            }
          } else {
            // Otherwise focus reached a tab from a key. Focus goes back to the current tab, and v
            // is replaced so emptyView records that tab. Only when the tab reached is abc and a
            // lower key was recorded before is the key focus came from stored as lastLowerButton.
            if ((v == this.owner.abcButton) && (this.owner.lastLowerButton != null)){
            	 this.owner.lastLowerButton = ((Button)this.owner.emptyView);
            }
            this.owner.currentTab.requestFocus();
            v = this.owner.currentTab;
            Log.e("XKeyboardView", "onFocusChange--->step2");
          }
          
          Log.e("XKeyboardView", "onFocusChange--->step5");
          this.owner.emptyView = v;
          // Tabs never show the frame.
          this.owner.focusImage.setVisibility(View.INVISIBLE);
          return;
        }
        // While the abc tab is current, each focused key is remembered as lastLowerButton.
        if (this.owner.currentTab == this.owner.abcButton) {
          this.owner.lastLowerButton = ((Button)v);
        }
      }
      
      this.owner.focusImage.setVisibility(View.VISIBLE);
      this.owner.focusImage.getLayoutParams();
      AbsoluteLayout.LayoutParams _layout;
      AbsoluteLayout.LayoutParams _current = (AbsoluteLayout.LayoutParams)v.getLayoutParams();
      // The first key, or the same key again, gets the frame placed directly without animation.
      if ((this.owner.emptyView == null) || (this.owner.emptyView == v)) {
        this.owner.emptyView = v;
        _layout = new AbsoluteLayout.LayoutParams(_current.width + 40, _current.height + 40, _current.x - 17, _current.y - 14);
        this.owner.focusImage.setLayoutParams(_layout);
        this.owner.focusLayoutParams = _layout;
      } else {
        Log.e("XKeyboardView", "onFocusChange--->step6,last view: " + ((Button)v).getText());
        this.owner.emptyView = v;
        if (this.owner.focusLayoutParams == null) {
          _layout = new AbsoluteLayout.LayoutParams(_current.width + 40, _current.height + 40, _current.x - 17, _current.y - 14);
          this.owner.focusImage.setLayoutParams(_layout);
          this.owner.focusLayoutParams = _layout;
        }
        // The frame keeps its old x and y, takes the new size, and is translated by the difference
        // over 250 ms, held there by fill-after. A new params object stores the target, e.g. old x
        // 83 and key x 200 give target 183 and a 100 px shift.
        this.owner.focusLayoutParams.width = (_current.width + 40);
        this.owner.focusLayoutParams.height = (_current.height + 40);
        int _newX = _current.x - 17;
        int _newY = _current.y - 14;
        
        this.owner.focusImage.setLayoutParams(this.owner.focusLayoutParams);
        
        Animation resizeAnimation = new TranslateAnimation(0.0F, _newX - this.owner.focusLayoutParams.x, 0.0F, _newY - this.owner.focusLayoutParams.y);
        resizeAnimation.setFillAfter(true);
        resizeAnimation.setDuration(250L);
        
        this.owner.focusImage.startAnimation(resizeAnimation);
        this.owner.focusLayoutParams = new AbsoluteLayout.LayoutParams(this.owner.focusLayoutParams.width, this.owner.focusLayoutParams.height, _newX, _newY);
      }
    }
    else {
      // Losing focus stops any slide and hides the frame.
      this.owner.focusImage.clearAnimation();
      this.owner.focusImage.setVisibility(View.INVISIBLE);
    }
  }
}
