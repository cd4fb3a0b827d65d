/*
 * Runs a singleton background thread with its own Looper and a SearchHandler that loads looper
 * program groups and their media lists, then builds one channel category plus a guide list per
 * channel title. Calls go in this order: getInstance, which starts the thread whose run creates
 * the handler; initialize, which creates the requester, waits for the handler and asks for the
 * group list; and finally release. The handler thread writes programGroups, categories,
 * epgByChannel, pendingGroups and loadAttempts. Callers read the same lists to pick channels, step
 * between them, resolve a local channel URL to the media airing now and find guide entries.
 */
package com.solraren.live;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.solraren.common.AccountHelper;
import com.solraren.common.AppUtils;
import com.solraren.model.LooperGroup;
import com.solraren.model.LooperMedia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

// 单例搜索处理类 播放服务初始化启动，需要手动释放
public final class LooperProgramSearch extends java.lang.Thread {
    private final String TAG = "LooperProgramSearch";
    /**
     * SearchHandler looks for 8193 in arg2 to recognise a group-list reply, and media requests put
     * the group index in that place instead. 8194 and 8195 equal the literal what values
     * SearchHandler handles for the refresh timer and the prefetch check.
     */
    private final int MSG_GROUP_LOAD = 8193;
    private final int MSG_REFRESH_TIMER = 8194;
    private final int MSG_MEDIA_CHECK = 8195;
    private final int PREVIEW_COUNT = 2; // 开始预取未来分组的个数
    /**
     * 1800000 ms, the same value SearchHandler passes as its literal refresh delay.
     */
    private final int REFRESH_INTERVAL = 1000 * 60 * 30; // 半小时刷新一次
    private static LooperProgramSearch instance = null; // 实例
    int state = 1;// 状态 1分组加载 2满足刷新条件
    private int currentId = -1;
    private Context context = null;

    /* msg消息处理 */
    SearchHandler handler = null;

    /* 网络请求 */
    AccountHelper requester = null;

    /* 分组加载次数  超过50次后停止，加载完成后设置为0 */
    int loadAttempts = 0;
    /* 等待加载完成的分组个数 */
    int pendingGroups = 0;

    /* 数据变更回调 */
    LooperListener2 listener = null;
    /* 轮播分组列表 */
    List programGroups = new java.util.ArrayList();
    /* 频道分类列表 */
    List categories = new ArrayList();
    /* 按频道标题保存的节目单 */
    HashMap epgByChannel = new HashMap();

    /**
     * Index into categories. selectProgram and selectProgramById reset it to 0 and nothing here
     * sets another value, so every lookup through it reads the first category.
     */
    private int selectedCategory = 0;
    /**
     * Index into the selected category's channels; prevProgram and nextProgram wrap it around the
     * channel count.
     */
    private int selectedProgram = 0;

    /**
     * Returns null instead of throwing when either index is out of range or nothing is loaded yet,
     * since every exception is swallowed.
     */
    public final Channel getProgram(int category, int number) {
        try {
            final ChannelGroup channels = (ChannelGroup) categories.get(category);
            return (Channel) channels.channels.get(number);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The argument is used as a channel index within category 0, not as a category. An index
     * outside 0..size-1 selects channel 0, and with no categories loaded the exception leaves
     * selectedProgram unchanged.
     */
    public final void selectProgram(int category) {
        try {
            selectedCategory = 0;
            final ChannelGroup prog = (ChannelGroup) categories.get(selectedCategory);
            if ((category >= 0) && (category < prog.channels.size())) {
                selectedProgram = category;
            }
            else {
                selectedProgram = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null listener is still stored after the log; SearchHandler checks for null before calling
     * onDataChanged.
     */
    public final void setLooperListener(LooperListener2 view) {
        if (view == null) {
            Log.e(TAG, "setLooperListener---> is null");
        }

        listener = view;
    }

    /**
     * Matches the URL prefix SearchHandler gives every channel it builds, the kind of URL
     * getPlayingUrl resolves through its cno parameter.
     */
    public final static boolean isLocalLooperUrl(String url) {
        if (url != null && url.contains("http://local.looper.play")) {
            return true;
        }
        return false;
    }

    /* 判断分组的节目单是否需要重新获取 */
    static boolean needsMediaRefresh(LooperGroup group) {
        // Decides whether a group's media list is running out. The first item that started before
        // now and is still inside its duration counts as playing, and the result is true only when
        // that item and at most one later item remain. If the last item has started and is over,
        // everything has played and the result is true. If nothing has started yet, the result is
        // false.
        boolean refresh = false;
        String now = AppUtils.getCurrentTimeString();
        List items = group.items;

        // An empty list needs a refresh. A list whose first item has an empty duration skips the
        // scan and returns false.
        if (items.size() == 0) {
            refresh = true;
        }
        else if (items.size() <= 0 || !"".equals(((LooperMedia) items.get(0)).getDuration())) {
            for (int i = 0; i < items.size(); i++) {
                String startTime = ((LooperMedia) items.get(i)).getStartTime();

                // Start times are compared as strings, which orders them by time only while both
                // share the same fixed-width layout. A non-numeric duration makes the parseInt
                // below throw out of this method, since nothing here catches it.
                if (now.compareTo(startTime) > 0) {
                    // 正在播放的节目: 剩余节目不多于2个时需要刷新
                    if (AppUtils.getTimeDifference(startTime, now) < Integer.parseInt(((LooperMedia) items.get(i)).getDuration())) {
                        // Example: with 5 items, playing index 3 leaves 5-3=2 and returns true;
                        // playing index 2 leaves 3 and returns false.
                        if (2 >= items.size() - i) {
                            refresh = true;
                        }
                        return refresh;
                    }

                    // 所有节目都已播放完
                    if (i == items.size() - 1) {
                        return true;
                    }
                }
            }
        }

        return refresh;
    }

    /**
     * Rebuilds the guide list for the group's title from its items, in the same order, so guide
     * index i and media index i describe the same program. It only writes into a list already
     * present in epgByChannel, which SearchHandler puts there just before calling. An unparsable
     * start time stops filling and leaves the list partial.
     */
    void fillEpgList(LooperGroup it) {
        try {
            ArrayList plays = (ArrayList) epgByChannel.get(it.getTitle());

            if (plays != null) {
                plays.clear();

                List items = it.items;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ProgramItem prog;
                LooperMedia mp;

                for (int j = 0; j < items.size(); j++) {
                    mp = (LooperMedia) items.get(j);

                    prog = new ProgramItem();
                    prog.title = mp.getTitle();
                    prog.url = null;

                    // An empty duration gives a null time, and getCurrentAndNextEpg skips any pair
                    // containing one.
                    if ("".equals(mp.getDuration())) {
                        prog.time = null;
                    }
                    else {
                        prog.time = sdf.parse(mp.getStartTime());
                    }

                    plays.add(prog);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null until SearchHandler has built the first category, or when selectedProgram is out of
     * range.
     */
    public final Channel getCurrentProgram() {
        try {
            ChannelGroup category = (ChannelGroup) categories.get(selectedCategory);
            return (Channel) category.channels.get(selectedProgram);

        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Maps a local channel URL to a media URL in three passes over the group: first the item whose
     * airing window contains now, else the first item not yet marked selected, else the first
     * item. A channel number with no group, or any exception such as a missing or non-numeric cno,
     * returns the input unchanged. A group with no items returns null.
     */
    public final String getPlayingUrl(String url) {
        try {
            // 取出参数, 获取播放的分组
            int num = Integer.parseInt(AppUtils.getUrlParam(url, "cno")) - 800;
            if (num < 0 || num >= programGroups.size()) {
                return url;
            }

            // 找到符合当前时间的节目
            LooperGroup looperGroup = (LooperGroup) programGroups.get(num);
            List mediaList = looperGroup.items;
            LooperMedia looperMedia = null;
            Date time = AppUtils.getCurrentDate();

            // Times are compared in whole seconds, since the duration below is added directly to
            // the start in seconds.
            long curTime = time.getTime() / 1000;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date;
            long duration;
            long beginTime;
            long endTime;

            for (int j = 0; j < mediaList.size(); j++) {
                looperMedia = (LooperMedia) mediaList.get(j);

                duration = -1;
                try {
                    duration = Long.parseLong(looperMedia.getDuration());
                } catch (Exception e) {
                }

                // A missing or negative duration ends the time scan at this item, and later items
                // are not checked.
                if (duration < 0) {
                    break;
                }

                date = sdf.parse(looperMedia.getStartTime());
                beginTime = date.getTime() / 1000;
                // The window is half-open: a start of 10:00:00 with duration 1800 covers now from
                // 10:00:00 up to, but not including, 10:30:00.
                endTime = beginTime + duration;

                // 判断当前时间是否在节目播放时间内
                if (beginTime > curTime || endTime <= curTime) {
                    continue;
                }

                // 取出时间满足的节目播放url
                return looperMedia.getPlayUrl();
            }

            // 如果未获取到url, 获取第一个未播放的节目
            for (int j = 0; j < mediaList.size(); j++) {
                looperMedia = (LooperMedia) mediaList.get(j);

                // selected is set by markEpgWatched, so this picks the first item it has not yet
                // marked.
                if (!looperMedia.selected) {
                    return looperMedia.getPlayUrl();
                }
            }

            // 否则获取第1个节目
            if (mediaList.size() > 0) {
                return ((LooperMedia) mediaList.get(0)).getPlayUrl();
            }

            return null;

        } catch (Exception e) {
        }

        return url;
    }

    /**
     * Searches category 0 for a channel with this id, which is 800 plus the group index for
     * SearchHandler's channels. Returns false and keeps selectedProgram when nothing matches or
     * nothing is loaded, though selectedCategory has already been reset to 0.
     */
    public final boolean selectProgramById(int id) {
        try {
            selectedCategory = 0;
            final ChannelGroup prog = (ChannelGroup) categories.get(selectedCategory);
            for (int number = 0; number < prog.channels.size(); number++) {
				Channel channel = (Channel) prog.channels.get(number);
                if (id == channel.id) {
                    selectedProgram = number;
                    return true;
                }
            }

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Returns null for an index outside categories instead of throwing.
     */
    public final ChannelGroup getCategory(int id) {
        try {
            return (ChannelGroup) categories.get(id);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Creates and starts the thread on first use, and again after release has cleared instance.
     * run creates the handler on the new thread, so handler can still be null when this returns;
     * initialize waits for it.
     */
    public static LooperProgramSearch getInstance() {
        if (null == instance) {
            instance = new LooperProgramSearch();
            instance.start();
        }

        return instance;
    }

    /**
     * True once initialize has created the requester, until release clears it, provided the thread
     * is still running.
     */
    public final boolean isReady() {
        return isAlive() && requester != null;
    }

    /**
     * Finds the channel by id in category 0 and looks up its guide list by title. First it returns
     * the first consecutive pair whose times strictly bracket now. Failing that, it takes the
     * index of the first unselected item in group channel_id-800 and returns that guide entry with
     * its successor, or with a null end if it is the last. Returns null for an unknown channel, a
     * title with no guide list, all items selected, or any exception.
     */
    public final ProgramRange getCurrentAndNextEpg(int channel_id) {
        try {
            ChannelGroup prog = (ChannelGroup) categories.get(0);

            for (Object item : prog.channels) {
                final Channel cc = (Channel) item;

                if (cc.id == channel_id) {
                    ArrayList plays = (ArrayList) epgByChannel.get(cc.title);

                    if (plays == null) {
                        return null;
                    }

                    // 从第一个开始遍历，找到第一个符合的结束, 0..n-1, 1..n
                    ProgramItem begin, end;
                    int i;
                    Date now = AppUtils.getCurrentDate();

                    // Example: with entries at 10:00, 10:30 and 11:00 and now at 10:40, this gives
                    // start 10:30 and end 11:00. At 11:10 no pair matches, because the last entry
                    // has no successor.
                    for (i = 0; i < plays.size() - 1; i++) {
                        begin = (ProgramItem) plays.get(i);
                        end = (ProgramItem) plays.get(i + 1);

                        if (begin.time == null || end.time == null) {
                            continue;
                        }

                        if (now.after(begin.time) && now.before(end.time)) {
                            final ProgramRange range = new ProgramRange();

                            range.start = begin;
                            range.end = end;

                            return range;
                        }
                    }

                    // 从第一个开始遍历，找到第一个未播放的节目
                    LooperGroup play_group = (LooperGroup) programGroups.get(channel_id - 800);
                    List itemList = play_group.items;
                    LooperMedia play_item = null;

                    // The media index found here is used directly on the guide list, which relies
                    // on fillEpgList having built one from the other in order.
                    for (i = 0; i < itemList.size(); i++) {
                        play_item = (LooperMedia) itemList.get(i);

                        if (!play_item.selected) {
                            break;
                        }
                    }

                    if (i < itemList.size()) {
                        final ProgramRange range2 = new ProgramRange();
                        if (i < plays.size() - 1) {
                            begin = (ProgramItem) plays.get(i);
                            end = (ProgramItem) plays.get(i + 1);
                            range2.start = begin;
                            range2.end = end;
                        }
                        else {
                            // 最后一个播放节目
                            range2.start = (ProgramItem) plays.get(i);
                            range2.end = null;
                        }
                        return range2;
                    }

                    // Every item is selected, so no range is returned.
                    break;
                }
            }

            // 没有找到
        } catch (Exception e) {
            Log.e(TAG, "getEpgCurrAndNext--->(Exception): " + e.getMessage());
        }

        return null;
    }

    public final int getCategoryCount() {
        return categories.size();
    }

    public final int getSelectedCategoryIndex() {
        return selectedCategory;
    }

    public final int getSelectedProgramIndex() {
        return selectedProgram;
    }

    /**
     * Returns 0 before any category exists.
     */
    public final int getProgramCount() {
        try {
            ChannelGroup category = (ChannelGroup) categories.get(selectedCategory);
            return category.channels.size();
        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * Wraps backwards: from 0 with 5 channels, (-1+5)%5 gives 4. An empty category divides by
     * zero, and the catch resets the index to 0.
     */
    public final void prevProgram() {
        try {
            ChannelGroup category = (ChannelGroup) categories.get(selectedCategory);
            int count = category.channels.size();
            int position = selectedProgram - 1;

            selectedProgram = (position + count) % count;
        } catch (Exception e) {
            selectedProgram = 0;
        }
    }

    /**
     * Wraps forwards: from 4 with 5 channels, 5%5 gives 0. An empty category lands in the catch
     * and resets to 0.
     */
    public final void nextProgram() {
        try {
            ChannelGroup category = (ChannelGroup) categories.get(selectedCategory);
            int count = category.channels.size();
            int position = selectedProgram + 1;

            selectedProgram = position % count;
        } catch (Exception e) {
            selectedProgram = 0;
        }
    }

    /**
     * Sends a group-list request whose reply reaches handler with arg2 8193. The first attempt
     * goes out at once and retries follow after a 1 s delay. Calls with loadAttempts 0 through 50
     * send, so the 52nd call returns false without sending. SearchHandler takes that false as the
     * signal to stop retrying and build channels from what it has, and it resets loadAttempts to 0
     * after each rebuild.
     */
    boolean requestGroupList() {
        final int GROUP_AID = 1;
        final int GROUP_DELAY = 1000 * 1;

        if (50 < loadAttempts) {
            return false;
        }

        String groupURL = AppUtils.resolveUrl("http://api.looper.example:8080/uvs/uvvInterface/getLoopGroup");

        if (loadAttempts == 0) {
            requester.request(handler, groupURL, MSG_GROUP_LOAD, GROUP_AID);
        }
        else {
            requester.requestDelayed(handler, groupURL, MSG_GROUP_LOAD, GROUP_AID, GROUP_DELAY);
        }

        loadAttempts++;
        return true;
    }

    /**
     * Marks the first unselected item of the current channel's group as selected, which moves
     * getPlayingUrl and getCurrentAndNextEpg on to the next item. Groups are matched by title.
     * With no current channel the exception is swallowed and nothing changes.
     */
    public final void markEpgWatched() {
        try {
            String title = getCurrentProgram().title;
            LooperGroup lgp;

            for (Object mGroup : programGroups) {
                lgp = (LooperGroup) mGroup;

                if (lgp.getTitle().equals(title)) {
                    LooperMedia looperMedia;

                    for (int i = 0; i < lgp.items.size(); i++) {
                        looperMedia = (LooperMedia) lgp.items.get(i);

                        if (!looperMedia.selected) {
                            looperMedia.selected = true;
                            break;
                        }
                    }
                    break;
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns the seconds since the start of the item airing now in the current channel's group,
     * or 0 if none is airing or nothing is loaded. The scan does not stop at a match, so with
     * overlapping windows the last matching item wins, and it stops at the first missing or
     * negative duration. Example: start 10:00:00 and now 10:05:30 give 330.
     */
    public final int getElapsedSeconds() {
        int elapsed = 0;

        try {
            Channel channel = getCurrentProgram();

            if (channel != null) {
                String title = channel.title;
                LooperGroup lgp;
                List mediaList;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                for (Object mGroup : programGroups) {
                    lgp = (LooperGroup) mGroup;

                    if (lgp.getTitle().equals(title)) {
                        mediaList = lgp.items;
                        Date time = AppUtils.getCurrentDate();

                        long curTime = time.getTime() / 1000;
                        Date date;
                        long duration;
                        long beginTime;
                        long endTime;

                        for (Object aMediaList : mediaList) {

                            duration = -1;
                            try {
                                duration = Long.parseLong(((LooperMedia) aMediaList).getDuration());
                            } catch (Exception e1) {
                            }
                            if (duration < 0) {
                                break;
                            }

                            date = sdf.parse(((LooperMedia) aMediaList).getStartTime());
                            beginTime = date.getTime() / 1000;
                            endTime = beginTime + duration;

                            // 当前时间不在节目播放时间内
                            if (beginTime > curTime || endTime <= curTime) {
                                continue;
                            }

                            elapsed = (int) (curTime - beginTime);
                        }

                        break;
                    }
                }
            }

            return elapsed;
        } catch (Exception e) {
        }

        return elapsed;
    }

    /**
     * Releases the requester, drops pending messages and quits the thread's looper so run returns.
     * It then sleeps in 10 ms steps, at most 20 times, while handler is non-null. Finally it
     * clears handler and the singleton so the next getInstance starts a new thread.
     */
    public final void release() {
        if (requester != null) {
            requester.release();
            requester = null;
        }

        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.getLooper().quit();
            }

            int i = 20;
            while (handler != null && i-- > 0) {
                SystemClock.sleep(10);
            }
            handler = null;
            instance = null;
        } catch (Exception e) {
            Log.e(TAG, "stopTask-->(Exception): " + e.getMessage());
        }
    }

    /**
     * Does nothing once a requester exists. After starting the requester it polls every 100 ms,
     * for up to 2 s, until run has created handler, because the group request names handler as its
     * reply target.
     */
    public final void initialize() {
        if (requester != null) {
            return;
        }

        requester = new AccountHelper();

        requester.start();

        // 等待消息线程创建Handler
        int i = 20;
        while (handler == null && i-- > 0) {
            SystemClock.sleep(100);
        }

        requestGroupList();
    }

    @Override
    public final void run() {
        // prepare must come before the handler is built so SearchHandler attaches to this thread's
        // queue. loop then blocks here, processing every reply and timer on this thread until
        // release quits it.
        Looper.prepare();
        handler = new SearchHandler(this);
        Looper.loop();
    }
}
