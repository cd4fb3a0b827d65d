package com.solraren.live;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.solraren.tv.R;

@RunWith(RobolectricTestRunner.class)
public class L2ScratchInflateTest {
    @Test
    public void inflate() {
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        LayoutInflater inf = a.getLayoutInflater();
        a.setContentView(R.layout.live_main_layout);
        RelativeLayout root = (RelativeLayout) a.findViewById(R.id.root);
        com.solraren.common.MkVideoView v = (com.solraren.common.MkVideoView) a.findViewById(R.id.videoView1);
        root.addView(inf.inflate(R.layout.live_program_guide, null));
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) a.findViewById(R.id.livePorgramGuideEpgScrollImg).getLayoutParams();
        p = (LinearLayout.LayoutParams) a.findViewById(R.id.liveProgramGuidePlayPosition).getLayoutParams();
        HorizontalScrollView hs = (HorizontalScrollView) a.findViewById(R.id.listScroll);
        View x = inf.inflate(R.layout.live_playback_info, null);
        FrameLayout.LayoutParams f = (FrameLayout.LayoutParams) x.findViewById(R.id.livePlaybackInfoPlayProgress).getLayoutParams();
        x = inf.inflate(R.layout.live_program_info, null);
        p = (LinearLayout.LayoutParams) x.findViewById(R.id.liveProgramInfoPlayPosition).getLayoutParams();
        x = inf.inflate(R.layout.live_control_menu, null);
        AbsoluteLayout.LayoutParams al = (AbsoluteLayout.LayoutParams) x.findViewById(R.id.liveControMenuListView).getLayoutParams();
        RelativeLayout ma = (RelativeLayout) x.findViewById(R.id.liveControlMenuArea);
        x = inf.inflate(R.layout.live_playback_select_position, null);
        TextView t = (TextView) x.findViewById(R.id.SecondText2);
        ListView lv = (ListView) inf.inflate(R.layout.live_channel_listview, null);
        for (int id : new int[]{R.layout.live_channel_list_item, R.layout.live_programguide_channel_list_item, R.layout.live_programguide_epg_list_item, R.layout.live_playback_epg_date_item, R.layout.live_playback_more_epg_date_item}) inf.inflate(id, null);
        a.getResources().getDrawable(R.drawable.live_program_guide_epg_date_background);
        a.getResources().getStringArray(R.array.live_programguide_epgdays);
        Activity b = Robolectric.buildActivity(Activity.class).create().get();
        b.setContentView(R.layout.live_playback_guide);
        p = (LinearLayout.LayoutParams) b.findViewById(R.id.livePlaybackGuideEpgScrollImg).getLayoutParams();
        RelativeLayout more = (RelativeLayout) b.findViewById(R.id.livePlaybackMoreArea);
        FrameLayout ch = (FrameLayout) b.findViewById(R.id.livePlaybackGuideLayoutChannels);
        Button mb = (Button) b.findViewById(R.id.livePlaybackMore);
        android.view.animation.AnimationUtils.loadAnimation(a, R.anim.dialog_center_in);
        android.view.animation.AnimationUtils.loadAnimation(a, R.anim.slide_out_left);
        System.out.println("L2 INFLATE OK");
    }
}
