/*
 * Cleans a parsed list of topics in place: it drops topics that report themselves invalid. Then,
 * for each remaining topic with more than eight items, it can pull out items already on the device
 * or dated in the future, and it rebuilds the item list to a target size. Items pulled out of a
 * topic are kept in that topic's own pool, which refills the list when filtering leaves fewer than
 * the minimum. Otherwise the list is copied, cleared and refilled up to the per-type maximum. All
 * changes go straight into the caller's lists, so nothing is returned.
 */
package com.lenovo.launcher.search2.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.lenovo.launcher.search2.bean.AppItemBean;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.bean.TopicBean;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

public class TopicFilter
{
    /**
     * Selectors understood by the switch in stuffTopicItemWithReg; any other value adds nothing
     * back to the list.
     */
    private static final int STUFF_ACTION_SEQUENCE = 4;
    private static final int STUFF_ACTION_RANDOM = 8;
    private static final int STUFF_ACTION_RELATE_WALLPAPER = 12;
    
    /**
     * Order matters: invalid topics are removed first, so the redundancy pass only sees topics
     * that survive.
     */
    public static void filterTopicItem(Context context,List<TopicBean> result, boolean filterExisted)
    {
        filterInvalidTopicItem(result);
        filterRedundantTopicItem(context, result, filterExisted);
    }
    
    private static void filterInvalidTopicItem(List<TopicBean> result)
    {
        // An explicit iterator is used because removing from the list inside a for-each loop can
        // throw ConcurrentModificationException.
        Iterator<TopicBean> iterator = result.iterator();
        while (iterator.hasNext())
        {
            TopicBean bean = iterator.next();
            if (bean.isInvalid())
            {
                iterator.remove();
            }
        }
    }

    private static void filterRedundantTopicItem(Context context,
            List<TopicBean> result, boolean filterExisted)
    {
        for (TopicBean bean : result)
        {
            // A fresh pool per topic, so items removed from one topic are never used to refill
            // another.
            List<FindItemBeanWrapper> removedItem = new ArrayList<FindItemBeanWrapper>();
            List<FindItemBeanWrapper> topicItemBeans = bean.topicItemList;
            int size = topicItemBeans.size();
            // Only topics with more than MIN_TOPIC_ITEM_COUNT_SUPPORT items are touched; a topic
            // with eight or fewer keeps every item, even ones that would count as existing.
            if (size > TopicTool.MIN_TOPIC_ITEM_COUNT_SUPPORT)
            {
                // When filterExisted is false, nothing goes into removedItem, so the refill step
                // can only trim or keep the list, never top it up.
                if(filterExisted){
                    filterExistedTopicItem(context, bean, removedItem, topicItemBeans);
                }
                // Runs even when nothing was removed, because it also applies the per-type
                // maximum.
                stuffTopicItemList(bean, topicItemBeans, removedItem);
            }
        }
    }

    private static void stuffTopicItemList(TopicBean bean,
            List<FindItemBeanWrapper> topicItemBeans,
            List<FindItemBeanWrapper> removedItem)
    {
        // Every branch below resolves to the sequence action, so items are refilled in their
        // current order whatever type_ext holds.
        int action = STUFF_ACTION_SEQUENCE;
        final int STUFF_ACTION_DEFAULT = STUFF_ACTION_SEQUENCE;
        if (TextUtils.equals("pic", bean.type_ext))
        {
            action = STUFF_ACTION_SEQUENCE;
        }
        else if(TopicUtil.isAppItemType(bean.type_ext)){
            action = STUFF_ACTION_SEQUENCE;
        }else
        {
            action = STUFF_ACTION_DEFAULT;
        }
        stuffTopicItemWithReg(bean, topicItemBeans, removedItem, action);
    }

    private static void stuffTopicItemWithReg(TopicBean bean,
            List<FindItemBeanWrapper> topicItemBeans,
            List<FindItemBeanWrapper> removedItem, int action)
    {
        // The pair carries the pool to draw from and how many of its leading entries to append.
        Pair<List<FindItemBeanWrapper>, Integer> params = generateStuffParams(bean, topicItemBeans, removedItem);
        final List<FindItemBeanWrapper> stuffTopicList = params.first;
        final int stuffSize = params.second.intValue();
        List<FindItemBeanWrapper> listForFill;
        switch (action)
        {
            case STUFF_ACTION_SEQUENCE:
                // subList is a view of the pool; adding from it is possible because the pool is
                // either removedItem or a copy, never topicItemBeans itself.
                listForFill = stuffTopicList.subList(0, stuffSize);
                break;
            case STUFF_ACTION_RANDOM:
                // Shuffling reorders the pool itself before the leading entries are taken.
                Collections.shuffle(stuffTopicList);
                listForFill = stuffTopicList.subList(0, stuffSize);
                break;
            case STUFF_ACTION_RELATE_WALLPAPER:
                listForFill = stuffWallpaperRelateTopic(stuffTopicList, stuffSize);
                // A null result falls back to an empty list, so the addAll below adds nothing
                // instead of throwing.
                if (listForFill == null)
                {
                    listForFill = new ArrayList<FindItemBeanWrapper>();
                }
                break;
            default:
                listForFill = new ArrayList<FindItemBeanWrapper>();
                break;
        }
        // Appends after any surviving items; when the list was at or above the minimum it was
        // cleared first, so this replaces its contents.
        topicItemBeans.addAll(listForFill);
    }

    private static List<FindItemBeanWrapper> stuffWallpaperRelateTopic(
            List<FindItemBeanWrapper> stuffTopicList, int stuffSize)
    {
        // Builds date strings for now and for exactly 24 hours earlier in the item date format, so
        // they can be compared as plain text with item update times.
        long now = System.currentTimeMillis();
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(now);
        Calendar dayBeforeTodayCalendar = (Calendar)todayCalendar.clone();
        dayBeforeTodayCalendar.setTimeInMillis(now - TimeUnit.DAYS.toMillis(1));
                    
        String today = TopicUtil.getTopicItemDateFormat().format(todayCalendar.getTime());
        String dayBeforeToday = TopicUtil.getTopicItemDateFormat().format(dayBeforeTodayCalendar.getTime());
        
        int targetIndex = -1;
        List<FindItemBeanWrapper> target = null;
        for (ListIterator<FindItemBeanWrapper> iterator = stuffTopicList
                .listIterator(); iterator.hasNext();)
        {
            FindItemBeanWrapper itemBeanWrapper = iterator.next();
            // Only wallpaper items are considered; every other type is skipped.
            if (!TextUtils.equals("pic", itemBeanWrapper.getItemType()))
            {
                continue;
            }
            String time = itemBeanWrapper.getItemUpdateTime();
            Log.d("topicdev", "___Line:[142]___filterPic__bean time___" + time + "__today___" + today + "___dayBeforeToday___" + dayBeforeToday);
            if (TextUtils.equals(time, dayBeforeToday))
            {
                // After next(), nextIndex is the position just past the matching item.
                targetIndex = iterator.nextIndex();
                Log.d("topicdev", "___Line:[146]___stuffWallpaperRelateTopic___previousIndex__" + targetIndex);
                break;
            }
        }
        
    	if(targetIndex != -1){
        	int start = stuffSize - targetIndex;
        	if(start < 0){
        		start = 0;
        	}
            target = stuffTopicList.subList(start, targetIndex);
            Log.d("topicdev", "___Line:[145]___stuffWallpaperRelateTopic___target____" + target);
            return null;
        }
        
        return null;
    }

    /**
     * Below the minimum, the pool is removedItem and the count is the shortfall. Otherwise the
     * pool is a copy of the current items, the count is the type limit or the full size, and the
     * live list is cleared. In both cases the count is finally capped at the pool size.
     */
    private static Pair<List<FindItemBeanWrapper>, Integer> generateStuffParams(
            TopicBean bean, List<FindItemBeanWrapper> topicItemBeans,
            List<FindItemBeanWrapper> removedItem)
    {
        List<FindItemBeanWrapper> stuffTopicList;
        int stuffSize;
        int itemSize = topicItemBeans.size();
        if (itemSize < TopicTool.MIN_TOPIC_ITEM_COUNT_SUPPORT)
        {
            // Example: twelve items, six of them removed as installed, leaves six; the shortfall
            // is 8 - 6 = 2, so the first two removed items are put back to reach eight.
            stuffTopicList = removedItem;
            stuffSize = Math.abs(TopicTool.MIN_TOPIC_ITEM_COUNT_SUPPORT - itemSize);
        }else
        {
            // The copy must be taken before the clear below; without it the pool would be the
            // emptied list itself.
            stuffTopicList = new ArrayList<FindItemBeanWrapper>(topicItemBeans);
            int maxItemLimit = TopicTool.getMaxTopicItemLimit(bean.type_ext);
            // Trimming needs both conditions: an app topic of 12 items with limit_max set ends at
            // 9, while the same topic without limit_max keeps all 12, and a pic topic of 20 stays
            // at 20.
            if (itemSize >= maxItemLimit && bean.limit_max)
            {
                stuffSize = maxItemLimit;
            } else
            {
                stuffSize = itemSize;
            }
            topicItemBeans.clear();
        }
        int actuallySize = stuffTopicList.size();
        // Keeps the later subList in range: the count never exceeds what the pool holds.
        if (actuallySize < stuffSize)
        {
            stuffSize = actuallySize;
        }
        return Pair.create(stuffTopicList, stuffSize);
    }

    /**
     * Moves matching items out of topicItemBeans into removedItem in their original order, so the
     * earliest removed items are the first ones the refill restores.
     */
    private static void filterExistedTopicItem(Context context, TopicBean bean,
            List<FindItemBeanWrapper> removedItem,
            List<FindItemBeanWrapper> topicItemBeans)
    {
        boolean filterItem;
        Iterator<FindItemBeanWrapper> iterator = topicItemBeans
                .listIterator();
        for (; iterator.hasNext();)
        {
            FindItemBeanWrapper itemBeanWrapper = iterator.next();
            // Reset for each item; types other than those tested below are never removed.
            filterItem = false;
            
            String type = itemBeanWrapper.getItemType();
            if (TextUtils.equals("app", type)
                    || TextUtils.equals("game", type))
            {
                filterItem = filterApp(context, itemBeanWrapper);
            }
            // book
            else if (TextUtils.equals("book", type))
            {
                filterItem = filterBook(context, itemBeanWrapper);
            }
            else if (TextUtils.equals("pic", type) || TextUtils.equals("beauty", type) || TextUtils.equals("film", type))
            {
                // beauty and film items reach filterPic, but it only tests pic items, so they are
                // always kept.
                filterItem = filterPic(context, itemBeanWrapper);
            }
            
            if (filterItem)
            {
                // Removal through the iterator keeps the loop valid; the item is then kept for
                // possible reuse by the refill.
                iterator.remove();
                removedItem.add(itemBeanWrapper);
            }
        }
    }

    /**
     * 检查应用或者游戏是否存在
     */
    private static boolean filterApp(Context context,
            FindItemBeanWrapper itemBeanWrapper)
    {
        // Only AppItemBean entries carry a package name to check; any other wrapper returns false
        // and stays.
        boolean filterItem = false;
        if (itemBeanWrapper instanceof AppItemBean)
        {
            AppItemBean itemBean = ((AppItemBean)itemBeanWrapper);
            PackageManager pm = context.getPackageManager();
            // Matching ACTION_MAIN with CATEGORY_LAUNCHER, restricted to the package, finds its
            // launchable activities; a single match is enough to filter the item.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(itemBean.pkg);
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent,
                    PackageManager.GET_INTENT_FILTERS);
            if (resolveInfos.size() > 0)
            {
                filterItem = true;
            }
            if (filterItem)
            {
                LogUtil.log("exist installed topic item, remove it>>>>" + itemBean.pkg);
            }
        }
        return filterItem;
    }
    
    /**
     * 移除更新时间晚于当前时间的图片
     */
    private static boolean filterPic(Context context, FindItemBeanWrapper itemBeanWrapper)
    {
        boolean filterItem = false;
        if(TextUtils.equals("pic", itemBeanWrapper.getItemType())){
            String time = itemBeanWrapper.getItemUpdateTime();
            long timeLong;
            try
            {
                // An item whose update time parses to a moment later than now is removed; an
                // unparseable time is logged and the item is kept.
                timeLong = TopicUtil.getTopicItemDateFormat().parse(time).getTime();
                if(timeLong > System.currentTimeMillis()){
                    filterItem = true;
                }
                if(filterItem){
                    LogUtil.log("exist timed pic topic item, remove it>>>>" + itemBeanWrapper.getItemName());
                }
                
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        return filterItem;
    }
    
    /**
     * 根据包名取出已经安装的图书
     */
    private static boolean filterBook(final Context context, FindItemBeanWrapper itemBeanWrapper)
    {
        // Books are checked exactly like apps, so only book items that are AppItemBean instances
        // with an installed launchable package are removed.
        return filterApp(context, itemBeanWrapper);
    }
}
