/*
 * Handles the owner's network replies and timers on the LooperProgramSearch thread, reading and
 * writing its shared lists and counters. A group-list reply sends one media request per group and
 * sets pendingGroups to the group count. Each media reply, parsed or failed, decrements it, and at
 * zero the channel category and guide lists are rebuilt, the listener is called and a refresh is
 * queued 30 minutes later. The refresh timer re-requests only groups running low, and the prefetch
 * message re-requests one group near its end. A failed or empty group list retries through
 * requestGroupList, and once that refuses, channels are built from the groups already held.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;

import com.solraren.common.AppUtils;
import com.solraren.model.JsonParser;
import com.solraren.model.LooperGroup;

import java.util.ArrayList;
import java.util.List;

public final class SearchHandler extends Handler {
    final LooperProgramSearch owner;

    /**
     * Built inside LooperProgramSearch.run after Looper.prepare, so the Handler base binds to that
     * thread's looper.
     */
    public SearchHandler(LooperProgramSearch ref) {
        owner = ref;
    }

    @Override
    public final void handleMessage(Message msg) {
        // what 1 carries request replies, while 8194 and 8195 come from the refresh timer and the
        // prefetch check. Any other value reaches only the super call.
        switch (msg.what) {
            case 1: {
                // arg1 36865 carries a response string in obj to parse; 36866 carries none and is
                // handled as a failed load. arg2 is 8193 for the group list, and otherwise the
                // index of the group whose media was requested.
                switch (msg.arg1) {
                    case 36865: {
                        String resp = (String) msg.obj;

                        // 节目分组
                        if (8193 == msg.arg2) {
                            // Fills owner.programGroups from the response and reports whether
                            // parsing worked.
                            boolean parsed = JsonParser.parseLooperGroup(owner.programGroups, resp);

                            if (parsed && owner.programGroups.size() > 0) {
                                // Counts the expected media replies, one per group, so the rebuild
                                // in the media branch waits for all of them.
                                owner.pendingGroups = owner.programGroups.size();
                                for (int i = 0; i < owner.programGroups.size(); i++) {
                                    String getByGroup = AppUtils.setUrlParam("http://api.looper.example:8080/uvs/uvvInterface/getLoopMedia", "groupId",
                                            ((LooperGroup) owner.programGroups.get(i)).getId());

                                    getByGroup = AppUtils.resolveUrl(getByGroup);
                                    // Passing i as the request code makes its reply arrive with
                                    // arg2 equal to i, which the media branch uses to find the
                                    // group.
                                    owner.requester.request(owner.handler, getByGroup, i, 1);
                                }
                            }
                            else {
                                // No groups were parsed, so this retries. When requestGroupList
                                // refuses after its limit, channels are built from whatever
                                // programGroups holds.
                                if (!owner.requestGroupList()) {
                                    owner.categories.clear();
                                    owner.epgByChannel.clear();
                                    ChannelGroup category = new ChannelGroup("影视剧场");

                                    for (int k = 0; k < owner.programGroups.size(); k++) {
                                        LooperGroup it = (LooperGroup) owner.programGroups.get(k);
                                        // A channel number is the group index plus 800: group 2
                                        // becomes 802 with a URL ending in cno=802. getPlayingUrl
                                        // and getCurrentAndNextEpg subtract 800 to get back to the
                                        // group.
                                        int no = k + 800;
                                        Channel ch;

                                        // 组合, 添加频道
                                        ch = new Channel("http://local.looper.play?cno=" + no, no, it.getTitle(), it.getIcon(), null, k);
                                        ch.position = k;

                                        // The empty guide list must be in place before fillEpgList
                                        // runs, because fillEpgList only fills a list it finds.
                                        owner.epgByChannel.put(it.getTitle(), new ArrayList());
                                        category.channels.add(ch);

                                        // 填充节目单列表
                                        owner.fillEpgList(it);
                                    }

                                    owner.categories.add(category);

                                    if (owner.listener != null) {
                                        owner.listener.onDataChanged();
                                    }

                                    // 下一次刷新
                                    owner.handler.removeMessages(8194);
                                    owner.handler.sendEmptyMessageDelayed(8194, 1800000L);

                                    // 重置等待加载分组个数 & 分组加载次数置零
                                    owner.pendingGroups = owner.programGroups.size();
                                    owner.loadAttempts = 0;
                                }
                            }
                        }
                        // 节目列表
                        else {
                            int group = msg.arg2;
                            LooperGroup gp = (LooperGroup) owner.programGroups.get(group);
                            List json = gp.items;
                            // Parses the reply into the group's own items list, which
                            // getPlayingUrl, getCurrentAndNextEpg and needsMediaRefresh read.
                            JsonParser.parseLooperMediaList(json, resp);
                            // Example with 3 groups: replies take the count 3, 2, 1, 0, and only
                            // the last one triggers the rebuild.
                            owner.pendingGroups--;

                            // 所有分组加载完毕后, 重建频道列表
                            if (owner.pendingGroups == 0) {
                                // The rebuild replaces categories and every guide list. The
                                // owner's selection indexes keep their values and now point into
                                // the new lists.
                                owner.categories.clear();
                                owner.epgByChannel.clear();
                                ChannelGroup category = new ChannelGroup("影视剧场");

                                for (int j = 0; j < owner.programGroups.size(); j++) {
                                    LooperGroup it = (LooperGroup) owner.programGroups.get(j);
                                    int no = j + 800;
                                    Channel ch;

                                    // 组合, 添加频道
                                    ch = new Channel("http://local.looper.play?cno=" + no, no, it.getTitle(), it.getIcon(), null, j);
                                    ch.position = j;

                                    owner.epgByChannel.put(it.getTitle(), new ArrayList());
                                    category.channels.add(ch);

                                    // 填充节目单列表
                                    owner.fillEpgList(it);
                                }

                                owner.categories.add(category);

                                // The listener is called on this thread, not on the thread that
                                // registered it.
                                if (owner.listener != null) {
                                    owner.listener.onDataChanged();
                                }

                                // 下一次刷新
                                owner.handler.removeMessages(8194);
                                owner.handler.sendEmptyMessageDelayed(8194, 1800000L);

                                // 重置等待加载分组个数 & 分组加载次数置零
                                owner.pendingGroups = owner.programGroups.size();
                                owner.loadAttempts = 0;
                            }
                        }
                        break;
                    }
                    case 36866: {
                        if (8193 == msg.arg2) {
                            // A failed group-list request gets the same retry and fallback as an
                            // empty reply.
                            if (!owner.requestGroupList()) {
                                owner.categories.clear();
                                owner.epgByChannel.clear();
                                ChannelGroup category = new ChannelGroup("影视剧场");

                                for (int k = 0; k < owner.programGroups.size(); k++) {
                                    LooperGroup it = (LooperGroup) owner.programGroups.get(k);
                                    int no = k + 800;
                                    Channel ch;

                                    // 组合, 添加频道
                                    ch = new Channel("http://local.looper.play?cno=" + no, no, it.getTitle(), it.getIcon(), null, k);
                                    ch.position = k;

                                    owner.epgByChannel.put(it.getTitle(), new ArrayList());
                                    category.channels.add(ch);

                                    // 填充节目单列表
                                    owner.fillEpgList(it);
                                }

                                owner.categories.add(category);

                                if (owner.listener != null) {
                                    owner.listener.onDataChanged();
                                }

                                // 下一次刷新
                                owner.handler.removeMessages(8194);
                                owner.handler.sendEmptyMessageDelayed(8194, 1800000L);

                                // 重置等待加载分组个数 & 分组加载次数置零
                                owner.pendingGroups = owner.programGroups.size();
                                owner.loadAttempts = 0;
                            }
                        }
                        else {
                            // A failed media reply still counts, so one bad group does not hold up
                            // the rebuild, and that group keeps its previous items.
                            owner.pendingGroups--;

                            // 所有分组加载完毕后, 重建频道列表
                            if (owner.pendingGroups == 0) {
                                owner.categories.clear();
                                owner.epgByChannel.clear();
                                ChannelGroup category = new ChannelGroup("影视剧场");

                                for (int j = 0; j < owner.programGroups.size(); j++) {
                                    LooperGroup it = (LooperGroup) owner.programGroups.get(j);
                                    int no = j + 800;
                                    Channel ch;

                                    // 组合, 添加频道
                                    ch = new Channel("http://local.looper.play?cno=" + no, no, it.getTitle(), it.getIcon(), null, j);
                                    ch.position = j;

                                    owner.epgByChannel.put(it.getTitle(), new ArrayList());
                                    category.channels.add(ch);

                                    // 填充节目单列表
                                    owner.fillEpgList(it);
                                }

                                owner.categories.add(category);

                                if (owner.listener != null) {
                                    owner.listener.onDataChanged();
                                }

                                // 下一次刷新
                                owner.handler.removeMessages(8194);
                                owner.handler.sendEmptyMessageDelayed(8194, 1800000L);

                                // 重置等待加载分组个数 & 分组加载次数置零
                                owner.pendingGroups = owner.programGroups.size();
                                owner.loadAttempts = 0;
                            }
                        }
                        break;
                    }
                }
                break;
            }

            // 刷新定时器
            case 8194: {
                // With no groups yet, state becomes 1 and a fresh group-list request replaces the
                // media refresh.
                if (owner.programGroups.size() <= 0) {
                    owner.state = 1;

                    owner.requestGroupList();
                    break;
                }

                // pendingGroups arrives holding the full group count. One is subtracted for each
                // group that needs no refresh, leaving the number of requests sent below. Example:
                // 4 groups with 1 running low leave 1.
                owner.state = 2;
                // 不需要刷新的分组不再等待加载
                for (int i = 0; i < owner.programGroups.size(); i++) {
                    if (!LooperProgramSearch.needsMediaRefresh((LooperGroup) owner.programGroups.get(i))) {
                        --owner.pendingGroups;
                    }
                }

                // 没有分组需要刷新时, 重置等待个数并安排下一次刷新
                if (owner.pendingGroups == 0) {
                    // Nothing needs a refresh, so this restores the count and checks again in 30
                    // minutes.
                    owner.pendingGroups = owner.programGroups.size();
                    owner.handler.removeMessages(8194);
                    owner.handler.sendEmptyMessageDelayed(8194, 1800000L);
                    break;
                }

                // 需要刷新的分组重新请求节目单
                for (int i = 0; i < owner.programGroups.size(); i++) {
                    LooperGroup it = (LooperGroup) owner.programGroups.get(i);

                    // Each reply goes through the media branch, and its rebuild at zero also
                    // schedules the next refresh.
                    if (LooperProgramSearch.needsMediaRefresh((LooperGroup) owner.programGroups.get(i))) {
                        String getByGroup = AppUtils.setUrlParam("http://api.looper.example:8080/uvs/uvvInterface/getLoopMedia", "groupId", it.getId());
                        getByGroup = AppUtils.resolveUrl(getByGroup);

                        owner.requester.request(owner.handler, getByGroup, i, 1);
                    }
                }
                break;
            }

            // 检查是否需要预取分组的节目单
            case 8195: {
                try {
                    // obj is a group title and arg1 is an index into that group's items.
                    String groupName = (String) msg.obj;
                    int index = msg.arg1;

                    if (groupName == null) {
                        break;
                    }

                    LooperGroup it;
                    for (int i = 0; i < owner.programGroups.size(); i++) {
                        it = (LooperGroup) owner.programGroups.get(i);

                        if (groupName.equals(it.getTitle())) {
                            // index有效, 并且剩余的节目少于3个
                            if (index >= 0 && index < it.items.size() && index + 3 > it.items.size()) {
                                // index+3 > size means at most two items remain from index on:
                                // with 10 items, index 8 triggers a request and index 7 does not.
                                String getByGroup = AppUtils.setUrlParam("http://api.looper.example:8080/uvs/uvvInterface/getLoopMedia", "groupId", it.getId());

                                getByGroup = AppUtils.resolveUrl(getByGroup);
                                // Raised before the request so the reply's decrement in the media
                                // branch leaves the counter where it was.
                                owner.pendingGroups++;
                                owner.requester.request(owner.handler, getByGroup, i, 1);
                            }
                            break;
                        }
                    }

                } catch (Exception e) {
                }
                break;
            }
        }

        super.handleMessage(msg);
    }
}
