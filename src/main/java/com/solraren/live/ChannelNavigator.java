/*
 * Holds one shared set of channel groups and a current selection for browsing live channels.
 * loadGroups parses the list, takes group 0 as the full set and fills later groups, including an
 * optional favorites group, with references to group-0 channels. setNumberMappings supplies
 * channel numbers by id, and each of the two calls rebuildIndexes once the other's data is
 * present. The select, move and toggle methods then change currentGroup, currentIndex and the
 * favorites group, while the bounds-checked getters return null, 0 or -1 for indexes out of range.
 */
package com.solraren.live;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.solraren.model.ProgramInfo;

public final class ChannelNavigator {
    private static ChannelNavigator instance = null;

    /**
     * Raw list of ChannelGroup; after loadGroups one Channel object can sit in several groups, so
     * a change to it shows in all of them.
     */
    private List groups = null;

    /**
     * setSelection stores these unchecked, so readers built on getItem guard the range themselves.
     */
    private int currentGroup = 0;
    private int currentIndex = 0;
    /**
     * Favorites group index or -1; it and lastGroup are the groups inside which moveToNext and
     * moveToPrevious wrap.
     */
    private int specialGroup = -1;
    private int lastGroup = -1;
    /**
     * Both maps are filled from the same entries by setNumberMappings; a repeated key keeps the
     * later entry in that map.
     */
    private Map<Integer, Integer> numberToId = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> idToNumber = new HashMap<Integer, Integer>();
    private boolean sorted = false;

    private ChannelNavigator() {
        groups = new ArrayList();
    }

    /**
     * Lazily creates the shared instance on first call.
     */
    public static ChannelNavigator getInstance() {
        if (instance == null) {
            instance = new ChannelNavigator();
        }
        return instance;
    }

    /**
     * Copies numbers from idToNumber onto group-0 channels, sorts every group with
     * IndexOrderComparator, then stores each channel's group-0 index as its position. Because the
     * Channel objects are shared, other groups see the new numbers and positions too. A negative
     * or unmapped id keeps its old number.
     */
    private void rebuildIndexes() {
        if (sorted || groups.size() == 0) {
            return;
        }

        ChannelGroup logicGroup = (ChannelGroup) groups.get(0);

        for (Channel chan : (List<Channel>) logicGroup.channels) {
            int id = chan.id;

            if (id < 0)
                continue;

            Integer logicNum = idToNumber.get(id);
            if (logicNum != null) {
                chan.number = logicNum;
            }
        }
        
        // Sorting must follow the renumbering since the comparator reads number; Collections.sort
        // is stable, so channels with equal numbers keep their order.
        IndexOrderComparator comparator = new IndexOrderComparator(this);
        
        for (ChannelGroup group : (List<ChannelGroup>) groups) {
            Collections.sort(group.channels, comparator);
        }

        // E.g. numbers 5, 2, -1 sort to 2, 5, -1 and get positions 0, 1, 2.
        for (int i = 0; i < logicGroup.channels.size(); ++i) {
            ((Channel) logicGroup.channels.get(i)).position = i;
        }
    }

    /**
     * Also makes the new group the wrap-around lastGroup; returns its index, e.g. 3 when three
     * groups already exist.
     */
    public final int addGroup(ChannelGroup group) {
        groups.add(group);
        lastGroup = groups.size() - 1;
        return lastGroup;
    }

    /**
     * Rebuilds all groups from data. Group 0 is the full channel list, and groups 1 onward are
     * filled by matching their itemIds against it. A favorites group is appended only when both
     * favoriteName and favoriteIds are given. Data that does not parse leaves the groups held.
     */
    public final ChannelNavigator loadGroups(String data, String favoriteName,
            List favoriteIds) {

        List parsed = new ArrayList();
        // A non-null parser result means failure; returning before the assignment keeps the old
        // groups and favorites index.
        if (PlaylistParser.parseChannelList(data, parsed) != null) {
            return instance;
        }
        groups = parsed;
        // The selection is not reset, so currentGroup and currentIndex may point past the new
        // groups.
        specialGroup = -1;
        lastGroup = -1;

        // With only group 0 parsed, no favorites group is added even when favoriteName and
        // favoriteIds are given.
        if (groups.size() > 1) {
            if (favoriteName != null && favoriteIds != null) {
                ChannelGroup specialGroup0 = new ChannelGroup(favoriteName);
                specialGroup0.itemIds = favoriteIds;
                groups.add(specialGroup0);
                specialGroup = groups.size() - 1;
            }

            ChannelGroup allGroup = (ChannelGroup) groups.get(0);

            for (int i = 1; i < groups.size(); i++) {
                ChannelGroup group = (ChannelGroup) groups.get(i);
                // start only moves forward, so itemIds must follow group-0 order: with group-0 ids
                // [1, 2, 3] and itemIds [3, 1], 3 matches at j = 2, start becomes 3 and 1 is never
                // found. Ids missing from group 0 are skipped.
                int start = 0;

                for (Iterator it = group.itemIds.iterator(); it.hasNext();) {
                    Integer id = (Integer) it.next();

                    for (int j = start; j < allGroup.channels.size(); j++) {
                        Channel channel = (Channel) allGroup.channels.get(j);
                        if (id == channel.id) {
                            start = j + 1;
                            
                            if (specialGroup == i) {
                                channel.enabled = true;
                            }
                            group.channels.add(channel);
                            // backupUrls holds the indexes of the groups containing this channel;
                            // getTags returns it and toggleFavorite edits its favorites entry.
                            channel.backupUrls.add(Integer.valueOf(i));
                            break;
                        }
                    }
                }
            }
        }

        sorted = false;
        if (numberToId.size() > 0) {
            rebuildIndexes();
        }
        
        return instance;
    }

    /**
     * Appends the channel to the favorites group, enabled and tagged, only if its id is listed in
     * itemIds; it lands at the end of channels, outside the number order.
     */
    public final void addToSpecialGroup(Channel channel) {
        if (specialGroup >= 0 && specialGroup < groups.size()) {
            ChannelGroup special = (ChannelGroup) groups.get(specialGroup);

            for (Iterator it = special.itemIds.iterator(); it.hasNext();) {
                Integer id = (Integer) it.next();
                if (channel.id == id) {
                    channel.enabled = true;
                    channel.backupUrls.add(Integer.valueOf(specialGroup));
                    special.channels.add(channel);
                    break;
                }
            }
        }
    }

    /**
     * Reads contentNo as the channel number and unitNo as the id. Any exception, such as a
     * non-numeric field, ends the loop: earlier entries stay and the rest are dropped. Loaded
     * groups are renumbered and resorted at once.
     */
    public final void setNumberMappings(List mappings) {
        numberToId.clear();
        idToNumber.clear();

        try {
            for (Iterator it = mappings.iterator(); it.hasNext();) {
                ProgramInfo program = (ProgramInfo) it.next();

                int number = Integer.parseInt(program.contentNo);
                int id = Integer.parseInt(program.unitNo);
                
                numberToId.put(number, id);
                idToNumber.put(id, number);
            }
        } catch (Exception e) {
            // ignore
        }

        if (groups.size() > 0) {
            rebuildIndexes();
        }
    }

    /**
     * Groups are scanned in order, so a channel present in group 0 is selected there; no match
     * returns false and keeps the selection.
     */
    public final boolean selectByChannelNumber(int channelNumber) {
        for (int gi = 0; gi < groups.size(); gi++) {
            for (int ci = 0; ci < ((ChannelGroup) groups.get(gi)).channels.size(); ci++) {
                if (((Channel) ((ChannelGroup) groups.get(gi)).channels.get(ci)).number == channelNumber) {
                    currentGroup = gi;
                    currentIndex = ci;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * No range check; out-of-range values make getCurrentItem return null.
     */
    public final boolean setSelection(int groupIdx, int itemIdx) {
        currentGroup = groupIdx;
        currentIndex = itemIdx;
        return true;
    }

    /**
     * An empty keyword matches every title, so it selects the first channel of the first non-empty
     * group.
     */
    public final boolean selectByKeyword(String keyword) {
        for (int gi = 0; gi < groups.size(); gi++) {
            for (int ci = 0; ci < ((ChannelGroup) groups.get(gi)).channels.size(); ci++) {
                if (((Channel) ((ChannelGroup) groups.get(gi)).channels.get(ci)).title
                        .contains(keyword)) {
                    currentGroup = gi;
                    currentIndex = ci;
                    return true;
                }
            }
        }

        return false;
    }



    public final int getGroupIndex() {
        return currentGroup;
    }

    /**
     * Gives the channel's group-0 index from the last rebuildIndexes; out-of-range input gives 0,
     * the same as the first position.
     */
    public final int getPosition(int groupIdx, int itemIdx) {
        if (groupIdx < 0 || groupIdx >= groups.size()) {
            return 0;
        }

        ChannelGroup group = (ChannelGroup) groups.get(groupIdx);
        if (itemIdx < 0 || itemIdx >= group.channels.size()) {
            return 0;
        }

        Channel item = (Channel) group.channels.get(itemIdx);
        return item.position;
    }

    /**
     * Renames group 0 only.
     */
    public final void setGroupName(String name) {
        if (groups.size() > 0) {
            ((ChannelGroup) groups.get(0)).title = name;
        }
    }

    /**
     * When several groups share the id, the last one is selected and the selection moves to its
     * first item. Returns true when a group has the id, false (selection unchanged) otherwise.
     */
    public final boolean selectGroupById(int groupId) {
        boolean found = false;
        for (int i = 0; i < groups.size(); i++) {
            if (((ChannelGroup) groups.get(i)).id == groupId) {
                currentGroup = i;
                currentIndex = 0;
                found = true;
            }
        }

        return found;
    }

    public final int getItemIndex() {
        return currentIndex;
    }

    public final ChannelGroup getGroup(int groupIdx) {
        try {
            if (groupIdx < 0 || groupIdx >= groups.size()) {
                return null;
            }
            return (ChannelGroup) groups.get(groupIdx);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Flips enabled and keeps the favorites group in step. Enabling inserts the channel before the
     * first larger itemId. Disabling removes the matching itemIds entry and the channel itself.
     */
    public final boolean toggleFavorite(int groupIdx, int itemIdx) {
        if (groupIdx < 0 || groupIdx >= groups.size()) {
            return false;
        }

        ChannelGroup group = (ChannelGroup) groups.get(groupIdx);
        if (itemIdx < 0 || itemIdx >= group.channels.size()) {
            return false;
        }

        Channel item = (Channel) group.channels.get(itemIdx);
        item.enabled = !item.enabled;

        if (specialGroup >= 0) {
            ChannelGroup favoriteGroup = (ChannelGroup) groups.get(specialGroup);

            if (item.enabled) {
                item.backupUrls.add(Integer.valueOf(specialGroup));

                int insertIndex = -1;
                // Inserting before the first larger id keeps an ascending itemIds ascending: with
                // [3, 7, 9] and id 5, insertIndex is 1, giving [3, 5, 7, 9].
                for (int i = 0; i < favoriteGroup.itemIds.size(); i++) {
                    if (item.id < ((Integer) favoriteGroup.itemIds.get(i))) {
                        insertIndex = i;
                        break;
                    }
                }

                if (insertIndex >= 0) {
                    favoriteGroup.itemIds.add(insertIndex, Integer.valueOf(item.id));
                    // itemIds may hold ids with no channel and sorting by number reorders channels,
                    // so the two lists are not index-aligned; the channel goes at most to the end.
                    favoriteGroup.channels.add(Math.min(insertIndex, favoriteGroup.channels.size()), item);
                } else {
                    favoriteGroup.itemIds.add(Integer.valueOf(item.id));
                    favoriteGroup.channels.add(item);
                }
            } else {
                // 移除收藏分组索引
                for (int i = 0; i < item.backupUrls.size(); i++) {
                    if (((Integer) item.backupUrls.get(i)).intValue() == specialGroup) {
                        // remove(int) removes by index here, not by Integer value.
                        item.backupUrls.remove(i);
                        break;
                    }
                }

                // 从收藏夹移除
                for (int i = 0; i < favoriteGroup.itemIds.size(); i++) {
                    if (item.id == ((Integer) favoriteGroup.itemIds.get(i))) {
                        favoriteGroup.itemIds.remove(i);
                        // Removes item by equality, and only when its id was found in itemIds.
                        favoriteGroup.channels.remove(item);
                        break;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns the selected channel's id, not its number, or -1 when the selection is out of range.
     */
    public final int getCurrentChannelNumber() {
        try {
            if (currentGroup >= 0 && currentGroup < groups.size()) {
                if (currentIndex >= 0
                        && currentIndex < ((ChannelGroup) groups.get(currentGroup)).channels.size()) {
                    return ((Channel) ((ChannelGroup) groups.get(currentGroup)).channels.get(currentIndex)).id;
                }
            }
        } catch (Exception e) {
            // ignore
        }

        return -1;
    }

    /**
     * Returns the channel's own backupUrls list, not a copy, so edits to it change the channel.
     */
    public final List getTags(int groupIdx, int itemIdx) {
        if (groupIdx < 0 || groupIdx >= groups.size()) {
            return null;
        }

        ChannelGroup group = (ChannelGroup) groups.get(groupIdx);
        if (itemIdx < 0 || itemIdx >= group.channels.size()) {
            return null;
        }

        Channel item = (Channel) group.channels.get(itemIdx);
        return item.backupUrls;
    }

    public final int getSpecialGroupIndex() {
        return specialGroup;
    }

    public final Channel getItem(int groupIdx, int itemIdx) {
        try {
            if (groupIdx >= 0 && groupIdx < groups.size()) {
                if (itemIdx >= 0 && itemIdx < ((ChannelGroup) groups.get(groupIdx)).channels.size()) {
                    return (Channel) ((ChannelGroup) groups.get(groupIdx)).channels.get(itemIdx);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    public final int getLastGroupIndex() {
        return lastGroup;
    }

    /**
     * In the favorites or last-added group with two or more channels, the selection wraps inside
     * it: with 4 channels, index 0 goes to 3. Otherwise a group above 0 hands over to group 0 one
     * step before the channel with the same number, and group 0 steps back, wrapping to its last
     * channel.
     */
    public final int moveToPrevious() {
        if ((specialGroup >= 0 && specialGroup == currentGroup)
                || (lastGroup >= 0 && lastGroup == currentGroup)) {
            int size = ((ChannelGroup) groups.get(currentGroup)).channels.size();
            if (size > 1) {
                currentIndex = (currentIndex - 1 + size) % size;
                return currentIndex;
            }
        }

        try {
            if (currentGroup > 0) {
                // Matching is by number, so among group-0 channels sharing a number, such as
                // unmapped ones, the first is taken; with no match currentIndex keeps its old
                // value before the step.
                int channelNumber = ((Channel) ((ChannelGroup) groups.get(currentGroup)).channels.get(currentIndex)).number;
                currentGroup = 0;

                for (int i = 0; i < ((ChannelGroup) groups.get(currentGroup)).channels.size(); i++) {
                    if (((Channel) ((ChannelGroup) groups.get(currentGroup)).channels.get(i)).number == channelNumber) {
                        currentIndex = i;
                        break;
                    }
                }

                if (currentIndex > 0) {
                    currentIndex = currentIndex - 1;
                }
                else {
                    currentIndex = ((ChannelGroup) groups.get(currentGroup)).channels.size() - 1;
                }
            }
            else if (currentIndex > 0) {
                currentIndex = currentIndex - 1;
            }
            else {
                currentIndex = ((ChannelGroup) groups.get(currentGroup)).channels.size() - 1;
            }
        } catch (Exception e) {
            currentGroup = 0;
            currentIndex = 0;
        }

        return currentIndex;
    }

    /**
     * Forward mirror of moveToPrevious: in a wrap group of 4, index 3 goes to 0; from another
     * group it lands one after the same-numbered channel of group 0, and the last channel wraps to
     * the first.
     */
    public final int moveToNext() {
        if ((specialGroup >= 0 && specialGroup == currentGroup)
                || (lastGroup >= 0 && lastGroup == currentGroup)) {
            int size = ((ChannelGroup) groups.get(currentGroup)).channels
                    .size();
            if (size > 1) {
                currentIndex = (currentIndex + 1) % size;
                return currentIndex;
            }
        }

        try {
            if (currentGroup > 0) {
                int channelNumber = ((Channel) ((ChannelGroup) groups.get(currentGroup)).channels
                        .get(currentIndex)).number;
                currentGroup = 0;

                for (int i = 0; i < ((ChannelGroup) groups.get(currentGroup)).channels
                        .size(); i++) {
                    if (((Channel) ((ChannelGroup) groups.get(currentGroup)).channels
                            .get(i)).number == channelNumber) {
                        currentIndex = i;
                        break;
                    }
                }

                if (currentIndex < ((ChannelGroup) groups.get(currentGroup)).channels
                        .size() - 1) {
                    currentIndex = currentIndex + 1;
                }
                else {
                    currentIndex = 0;
                }
            }
            else if (currentIndex < ((ChannelGroup) groups.get(currentGroup)).channels
                    .size() - 1) {
                currentIndex = currentIndex + 1;
            }
            else {
                currentIndex = 0;
            }
        } catch (Exception e) {
            // As in moveToPrevious, an empty group or no groups resets the selection to the first
            // channel of group 0.
            currentGroup = 0;
            currentIndex = 0;
        }

        return currentIndex;
    }

    public final ChannelGroup getLastGroup() {
        if (lastGroup >= 0 && lastGroup < groups.size()) {
            return (ChannelGroup) groups.get(lastGroup);
        }
        else {
            return null;
        }
    }

    public final Channel getCurrentItem() {
        return getItem(currentGroup, currentIndex);
    }

    /**
     * Channels shared by several groups are counted once per group, so the total can exceed the
     * number of distinct channels.
     */
    public final int getTotalCount() {
        int total = 0;
        for (Iterator it = groups.iterator(); it.hasNext();) {
            ChannelGroup group = (ChannelGroup) it.next();
            total = total + group.channels.size();
        }
        return total;
    }

    public final int getGroupCount() {
        return groups.size();
    }
}
