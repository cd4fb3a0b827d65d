/*
 * Dispatches the live player's messages by code, each running one action on the
 * ActivityLivePlayer: reloading and caching the playlist, setting the screen mode, updating the
 * clock and playback icons, changing streams or channels, replaying synthesized key events and
 * finishing the activity. Several codes pair up or repeat: 10 schedules 11 one second later on
 * playerHandler, 2010 reposts itself every minute until 2011 arrives, 8005 repeats every second
 * while ready, and 100 polls every 100 ms while a seek is pending. Stream and channel changes hand
 * the actual switch to switchHandler as message 8240. Unknown codes are ignored.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.solraren.common.AppSettings;
import com.solraren.common.AppUtils;
import com.solraren.tv.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

final class PlayerMessageHandler2 extends Handler {

  PlayerMessageHandler2(ActivityLivePlayer liveplayer) {
    player = liveplayer;
  }

  @Override
  public final void handleMessage(Message message) {
    switch (message.what) {
      default:
        return;

      case 1:
        // Only responses tagged 36865 are handled, and only when arg2 is 0; obj then carries the
        // playlist XML.
        if (message.arg1 != 36865) {
          return;
        }
        if (message.arg2 == 0) {
          String playlistXml = (String) message.obj;
          String version = PlaylistParser.getResponseVersion(PlaylistParser.parseXml(playlistXml));
          // A missing version becomes the empty string, which neither allows the skip below nor
          // gets saved, so an unversioned playlist is reloaded every time.
          if (version == null) {
            version = "";
          }
          // Skip reloading when the playlist version has not changed
          if (player.playlistVersion.equalsIgnoreCase(version) && version.length() > 0) {
            return;
          }
          // The current group and item positions are saved before the list is rebuilt and restored
          // with setSelection, so a reload keeps the same entry selected. With no previous list,
          // both positions start at 0.
          int groupIndex = 0;
          int itemIndex = 0;
          if (player.channelList != null) {
            groupIndex = player.channelList.getGroupIndex();
            itemIndex = player.channelList.getItemIndex();
          }
          player.channelList = ChannelNavigator.getInstance().loadGroups(playlistXml,
              player.getResources().getString(R.string.favor_channels), player.favorGroupIds);
          player.channelList.setGroupName(player.getResources().getString(
              R.string.all_channels));
          // Custom channels are added before the saved selection is restored.
          player.addCustomChannels(player.channelList);
          player.channelList.setSelection(groupIndex, itemIndex);
          // The XML is cached to favorPlaylistPath and the version stored only when the list has
          // channels and the version is non-empty. playlistVersion is set before the write, so if
          // the write fails the failure toast shows and the stored setting stays unchanged.
          if (player.channelList.getTotalCount() > 0 && version.length() > 0) {
            player.playlistVersion = version;
            try {
              File file = new File(player.favorPlaylistPath);
              if (!file.exists()) {
                file.createNewFile();
              }
              BufferedWriter bufferedwriter = new BufferedWriter(
                  new FileWriter(file));
              try {
                bufferedwriter.write(playlistXml);
                bufferedwriter.flush();
              } finally {
                bufferedwriter.close();
              }
              AppSettings.setLivePlaylistVersion(player, player.playlistVersion);
              Toast.makeText(player, R.string.update_playlist, Toast.LENGTH_LONG).show();
            } catch (Exception exception) {
              exception.printStackTrace();
              Toast.makeText(player, R.string.update_playlist_failed, Toast.LENGTH_LONG).show();
            }
          }
          if (player.channelListView != null) {
            player.channelListView.setCategories(player.channelList);
          }
          // Playback starts here only while guideLoaded is false.
          if (!player.guideLoaded) {
            player.startPlayback();
            return;
          }
        }
        return;

      case 10:
        Log.e("iLivePlayer", (new StringBuilder("receive msg of MSG_SCREEN_MODE ")).append(
            message.arg1).toString());
        // The arg1 values 5, 1, 4 and 0 each pick a label. Any other value returns before the mode
        // is applied or saved, so arg1 = 3 changes nothing.
        if (5 == message.arg1) {
          player.screenModeText.setText(R.string.screen_full_stretch);
        } else if (1 == message.arg1) {
          player.screenModeText.setText(R.string.screen_full_keeyratio);
        } else if (4 == message.arg1) {
          player.screenModeText.setText(R.string.screen_real);
        } else {
          if (message.arg1 != 0) {
            return;
          }
          player.screenModeText.setText(R.string.screen_full_auto);
        }
        player.videoView.setScreenMode(message.arg1);
        player.screenModeText.setVisibility(View.VISIBLE);
        // Message 11 hides the label one second later; removing a pending 11 first restarts that
        // second on each change.
        player.playerHandler.removeMessages(11);
        player.playerHandler.sendEmptyMessageDelayed(11, 1000L);
        // The applied mode is kept in volumeMode and persisted through setVideoScreenMode.
        player.volumeMode = message.arg1;
        AppSettings.setVideoScreenMode(player, player.volumeMode);
        return;

      case 11:
        player.screenModeText.setVisibility(View.INVISIBLE);
        return;

      case 13:
        // The list view is refreshed only when more than one channel exists. ensureOsdPanels and
        // ensureChannelListView run first so the view exists before refreshAllItems is called.
        if (player.channelList.getTotalCount() > 1) {
          player.ensureOsdPanels();
          player.ensureChannelListView();
          player.channelListView.refreshAllItems();
          return;
        } else {
          return;
        }

      case 14:
        player.saveFavoriteGroups();
        return;

      case 15:
        if (player.isPanelShowing()) {
          player.hidePanel();
          return;
        } else {
          return;
        }

      case 2000:
        switch (message.arg1) {
          // An arg1 of 2 shows the backward icon, 1 shows the forward icon, and any other value
          // shows the pause icon; message 2001 hides it.
          case 2:
            player.playbackStatusIcon.setImageResource(R.drawable.common_play_backward);
            break;

          case 1:
            player.playbackStatusIcon.setImageResource(R.drawable.common_play_forward);
            break;

          default:
            player.playbackStatusIcon.setImageResource(R.drawable.common_play_pause);
            break;
        }
        player.playbackStatusIcon.setVisibility(View.VISIBLE);
        return;

      case 2001:
        player.playbackStatusIcon.setVisibility(View.GONE);
        return;

      case 2010:
        player.currentTimeText.setText(AppUtils.getTimeText());
        // The fade from half to full opacity plays only when the clock becomes visible, not on
        // each minute's refresh.
        if (player.currentTimeText.getVisibility() != View.VISIBLE) {
          player.currentTimeText.setVisibility(View.VISIBLE);
          AlphaAnimation alphaanimation = new AlphaAnimation(0.5F, 1.0F);
          alphaanimation.setDuration(200L);
          alphaanimation.setFillAfter(true);
          player.currentTimeText.startAnimation(alphaanimation);
        }
        // Clearing a pending 2010 before posting keeps exactly one refresh scheduled. It repeats
        // every 60 s until 2011 removes both codes and hides the clock.
        removeMessages(2010);
        sendEmptyMessageDelayed(2010, 60000L);
        return;

      case 2011:
        removeMessages(2010);
        removeMessages(2011);
        player.currentTimeText.setAnimation(null);
        player.currentTimeText.setVisibility(View.GONE);
        return;

      case 8001:
        Channel channel = player.channelList.getCurrentItem();
        if (channel != null) {
          // The requested index wraps around the stream count, so arg1 = 5 with 3 streams gives 2.
          // The choice is stored and cached by channel id only when the channel has more than one
          // stream and the index changes.
          int k1 = message.arg1 % channel.streams.size();
          if (channel.streams.size() > 1 && channel.currentStream != k1) {
            channel.currentStream = k1;
            ChannelResourceCache.getInstance().putResId(Integer.valueOf(channel.id), channel.currentStream);
          }
          // The switch itself runs as message 8240 on switchHandler, posted with no delay after
          // any pending 8240 is dropped.
          player.resetPlaybackState();
          player.switchHandler.removeMessages(8240);
          player.switchHandler.sendEmptyMessageDelayed(8240, 0L);
          return;
        } else {
          return;
        }

      case 8002:
        int groupIndex = message.arg1;
        int itemIndex = message.arg2;
        // Negative group or item indexes, or a missing channel list view, leave favorites
        // unchanged.
        if (player.channelListView != null && groupIndex >= 0 && itemIndex >= 0) {
          player.channelListView.toggleFavorite(groupIndex, itemIndex);
          return;
        } else {
          return;
        }

      case 8005:
        // Removing first keeps exactly one tick pending; ticks repeat every second only while
        // ready.
        player.playerHandler.removeMessages(8005);
        if (player.ready) {
          player.sendPlayInfo();
          player.playerHandler.sendEmptyMessageDelayed(8005, 1000L);
          return;
        } else {
          return;
        }

      case 8006:
        player.reloadCurrentProgram(message.arg1);
        return;

      case 8007:
        player.selectNewsProgram(message.arg1);
        return;

      case 8003:
        // An arg1 of 1 shows the playback icon; any other value hides it.
        if (message.arg1 == 1) {
          player.setPlaybackIconVisible(true);
          return;
        } else {
          player.setPlaybackIconVisible(false);
          return;
        }

      case 8004:
        // The program guide is shown only when it exists and is currently hidden.
        if (player.programGuide != null && !player.programGuide.isShown()) {
          player.programGuide.setShown(true);
          return;
        } else {
          return;
        }

      case 1001:
        if (player.channelOsd != null) {
          player.channelOsd.dismiss();
          return;
        } else {
          return;
        }

      case 1002:
        if (player.volumePopup != null) {
          player.volumePopup.dismiss();
          return;
        } else {
          return;
        }

      case 6:
        player.showLoadingHintDelay();
        return;

      case 7:
        player.hideHintNow();
        return;

      case 100:
        // While a seek is pending, this check reposts itself every 100 ms; onSeekDone runs on the
        // first check that finds no seek pending.
        if (player.isSeekPending) {
          player.playerHandler.removeMessages(100);
          player.playerHandler.sendEmptyMessageDelayed(100, 100L);
          return;
        } else {
          player.onSeekDone();
          return;
        }

      case 17:
        player.loadPlaylist(player.hasLocalPlaylist);
        return;

      case 131334:
        // Only arg1 = 1 exits. The play-info ticks stop, the video stops, notifyServerClients
        // runs, and the activity finishes with a left-in, right-out transition.
        if (1 == message.arg1) {
          player.playerHandler.removeMessages(8005);
          if (player.videoView != null) {
            player.videoView.stopPlayback();
          }
          ActivityLivePlayer.notifyServerClients();
          player.finish();
          player.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
        }
        return;

      case 131333:
        return;

      case 131328:
        // arg1 is the key code and arg2 the action: 0 sends a down event and 1 an up event, both
        // stamped with the current uptime. Events go to the info bar while it shows and otherwise
        // through dispatchKeyEvent; exceptions are logged and dropped.
        int keyCode = message.arg1;
        long now = SystemClock.uptimeMillis();
        try {
          if (message.arg2 == 0) {
            KeyEvent keyDownEvent = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
            if (player.infoBar.isShowing()) {
              player.infoBar.handleKeyEvent(keyDownEvent);
            } else {
              player.dispatchKeyEvent(keyDownEvent);
            }
            Log.e("iLivePlayer", (new StringBuilder(
                "MESSAGE_KEYEVENT--> onKeyDown ............")).append(keyCode).toString());
          }
          if (1 == message.arg2) {
            KeyEvent keyUpEvent = new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0);
            if (player.infoBar.isShowing()) {
              player.infoBar.handleKeyEvent(keyUpEvent);
            } else {
              player.dispatchKeyEvent(keyUpEvent);
            }
            Log.e("iLivePlayer", (new StringBuilder(
                "MESSAGE_KEYEVENT--> onKey up ............")).append(keyCode).toString());
          }
        } catch (Exception exception) {
          Log.e("iLivePlayer",
              (new StringBuilder("MESSAGE_KEYEVENT--->exception: ")).append(
                  exception.getMessage()).toString());
        }
        return;

      case 131332:
        // Only arg2 = 0 acts. Playback state is reset, the list moves back one channel, and 8240
        // is posted after 200 ms, replacing any pending one so quick repeated presses lead to a
        // single switch.
        if (message.arg2 == 0) {
          player.resetPlaybackState();
          player.channelList.moveToPrevious();
          player.switchHandler.removeMessages(8240);
          player.switchHandler.sendEmptyMessageDelayed(8240, 200L);
          player.showInfoBar();
          if (player.errorDialog != null && player.errorDialog.isShowing()) {
            player.errorDialog.dismiss();
            // Dismissing an open error dialog also restores replayRetries to defaultReplayCount.
            player.replayRetries = player.defaultReplayCount;
          }
          return;
        } else {
          return;
        }

      case 131331:
        // Same steps as the previous case, but moving forward with moveToNext.
        if (message.arg2 == 0) {
          player.resetPlaybackState();
          player.channelList.moveToNext();
          player.switchHandler.removeMessages(8240);
          player.switchHandler.sendEmptyMessageDelayed(8240, 200L);
          player.showInfoBar();
          if (player.errorDialog != null && player.errorDialog.isShowing()) {
            player.errorDialog.dismiss();
            player.replayRetries = player.defaultReplayCount;
          }
          return;
        } else {
          return;
        }
    }
  }

  final ActivityLivePlayer player;
}
