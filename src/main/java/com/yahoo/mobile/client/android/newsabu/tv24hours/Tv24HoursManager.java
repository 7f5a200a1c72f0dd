/*
 * Runs background fetches for the TV channel, schedule, program and product screens on a
 * four-thread pool. It keeps some results in caches held by soft or weak references and reports
 * each result to a one-shot callback or to registered listeners. The schedule, week-day list and
 * channel overview getters start a refresh and return whatever is cached right now. Listeners are
 * notified later, and only when the new value differs under equals. Channel-category paging and
 * navigation share one in-flight task per key through a StubHolder, and each caller gets a Stub
 * that can cancel it. All caches and listener lists are plain collections that are read and
 * written in onPostExecute, which AsyncTask runs on the main thread.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Avatar;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Channel;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelCategory;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelOverview;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.LatestFollowedChannel;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ParentInfo;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Program;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ProgramVideo;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Schedule;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.WeekDay;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.WeekDayList;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.ChannelCategoryFetchTask;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.ChannelContentFetchTask;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.ChannelContentLoadmoreTask;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.ChannelFollowingInfoFetchTask;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.ChannelOverviewFetchTask;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.ChannelOverviewLoadmoreTask;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.EcProductFetchTask;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.FollowedChannelFetchTask;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.FollowedLatestVideoTask;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.LiveSchedulesFetchTask;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.NavigationChannelFetchTask;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.ProgramFetchTask;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.TvScheduleFetchTask;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

public class Tv24HoursManager {
    /**
     * Both methods echo back the weekDay, startTime and groupId of the request, so a caller with
     * several program requests in flight can match each result to its own request.
     */
    public interface RequestProgramVideosCallback {
        void getError(int weekDay, String startTime, String groupId);
        void onGet(int weekDay, String startTime, String groupId, List<ProgramVideo> programVideos);
    }

    /**
     * Base for most callbacks here: getError is called when a task delivers a null result. Stub
     * stores callbacks as this type and casts them to the specific subtype when it delivers a
     * result.
     */
    public interface IRequestCallback {
        void getError();
    }

    public interface IChannelCateogryRequestCallback extends IRequestCallback {
        void onGet(final List<ChannelCategory> channelCategories);
    }

    public interface IChannelOverviewListener extends IRequestCallback {
        void onUpdate(ChannelOverview channelOverview);
    }

    public interface INavigationRequestCallback extends IRequestCallback {
        void onGet(List<ChannelCategory> channelCategories);
    }

    public interface ISchedulesRequestCallback extends IRequestCallback {
        void onGet(List<Schedule> schedules);
    }

    public interface IEcProductRequestCallback extends IRequestCallback {
        void onGet(EcProductFetchTask.Value value);
    }

    public interface IChannelRequestCallback extends IRequestCallback {
        void onGet(final List<Channel> channels, final ParentInfo parentInfo, final boolean hasNext);
    }

    public interface IFollowedLatestVideoCallback extends IRequestCallback {
        void onGet(final List<LatestFollowedChannel> latestFollowedChannels);
    }

    /**
     * Listeners are registered per date string through registerSchedule. getScheduleError fires
     * only when a schedule fetch fails and no schedule is cached for that date.
     */
    public interface ScheduleListener {
        void onUpdate(String date, Schedule schedule);

        void getScheduleError(String date);
    }

    public interface WeekDayListListener extends IRequestCallback {
        void onUpdate(WeekDayList weekDayList);
    }

    public interface IChannelContentCallback extends IRequestCallback {
        void onGet(Channel channel, List<Program> livePrograms);
    }

    public interface IChannelFollowingInfoCallback extends IRequestCallback {
        void onGet(List<Avatar> avatars, int total);
    }

    public interface IChannelContentVideoCallback extends IRequestCallback {
        void onGet(List<Content> contents);
    }

    /**
     * A caller's handle on a shared task. Its canceled flag stops its callback from being called
     * even if the task still finishes for other stubs. The callback may be null, in which case the
     * result is dropped.
     */
    public static class Stub {
        private final StubHolder stubHolder;
        private boolean canceled;
        @Nullable
        private IRequestCallback callback;

        private Stub(StubHolder stubHolder, IRequestCallback callback) {
            this.stubHolder = stubHolder;
            this.canceled = false;
            this.callback = callback;
        }

        /**
         * Cancelling one Stub does not stop the task while other stubs still wait on the same
         * holder. The task is cancelled with interruption allowed only when the holder's set
         * becomes empty.
         */
        public void cancel(boolean mayInterruption) {
            canceled = true;
            stubHolder.cancel(this);
        }

        public boolean isCancelled() {
            return canceled;
        }
    }

    /**
     * Ties one AsyncTask to the stubs waiting on its result. stubSet is public because the result
     * handlers in this class walk it directly.
     */
    public static class StubHolder {
        public Set<Stub> stubSet;
        private final AsyncTask task;

        private StubHolder(AsyncTask task) {
            this.task = task;
            stubSet = new HashSet<>();
        }

        private void addStub(Stub stub) {
            stubSet.add(stub);
        }

        /**
         * Example: with two stubs in the set, cancelling one leaves a size of 1 and the task keeps
         * running. Cancelling the second leaves 0 and calls task.cancel(true). A stub that was
         * never added still empties the set, so its cancel stops the task at once.
         */
        private void cancel(Stub stub) {
            stubSet.remove(stub);
            if (stubSet.size() == 0) {
                task.cancel(true);
            }
        }

        /**
         * Reflects the task's own cancelled state, not whether any stubs remain.
         */
        private boolean isCanceled() {
            return task.isCancelled();
        }
    }

    private static final String TAG = "Tv24HoursManager";
    private static final int POOL_SIZE = 4;

    /**
     * Single shared instance, created lazily by getInstnace.
     */
    private static Tv24HoursManager sInstnace;

    /**
     * Fixed pool of POOL_SIZE threads. Every task here is started with executeOnExecutor on it, so
     * at most four fetches run at once and the rest queue.
     */
    private Executor executor;
    private Context context;

    /**
     * Held softly. Once it is cleared, getNavigation returns null and loadNavigation fetches the
     * list again.
     */
    private SoftReference<List<ChannelCategory>> navChannelCategoriesRef;
    /**
     * Held weakly, so the cached overview can vanish as soon as no caller keeps a strong reference
     * to it.
     */
    private WeakReference<ChannelOverview> channelOverviewReference;
    /**
     * Despite its name this is a SoftReference. Being non-null, even after it has been cleared,
     * tells updateWeekDayList that a list was stored before, and that triggers clearing of the
     * schedule caches.
     */
    private SoftReference<WeekDayList> weekDayListWeakRef;

    /**
     * Non-null while a navigation fetch is in flight. It is reset to null when that fetch delivers
     * to an uncancelled holder, or when the fetch is cancelled.
     */
    private StubHolder navigationStubHolder;

    /**
     * Keyed by Schedule.getDate(), the same string that getSchedule looks up through
     * WeekDay.getDate(). Values are weak, so a lookup can find a key whose schedule is gone.
     */
    private Map<String, WeakReference<Schedule>> scheduleMap;
    /**
     * Cleared together with scheduleMap whenever the week-day list changes, which drops every
     * registered schedule listener.
     */
    private Map<String, List<ScheduleListener>> scheduleListenerMap;

    /**
     * Keyed as uuid;weekDay;startTime;groupId. For example, a program "p1" on day 3 starting at
     * "20:00" in group "g1" gives "p1;3;20:00;g1". requestSchedule and requestProgramVideos both
     * build this same key, so videos fetched by one can be attached to a program by the other.
     */
    private Map<String, WeakReference<List<ProgramVideo>>> videosMap;

    /**
     * One in-flight load-more task per category. Weak keys let an entry drop out once its
     * ChannelCategory is no longer referenced elsewhere.
     */
    private WeakHashMap<ChannelCategory, StubHolder> stubHolderMap;

    private List<WeekDayListListener> weekDayListListeners;
    private List<IChannelOverviewListener> channelOverviewListeners;

    /**
     * Keeps the application context rather than the caller's context, so the long-lived singleton
     * does not hold on to the caller.
     */
    private Tv24HoursManager(Context context) {
        this.executor = Executors.newFixedThreadPool(POOL_SIZE);
        this.scheduleMap = new HashMap<>();
        this.scheduleListenerMap = new HashMap<>();
        this.stubHolderMap = new WeakHashMap<>();
        this.weekDayListListeners = new ArrayList<>();
        this.channelOverviewListeners = new ArrayList<>();
        this.context = context.getApplicationContext();

        this.videosMap = new HashMap<>();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static Tv24HoursManager getInstnace(@NonNull Context context) {
        if (sInstnace == null) {
            sInstnace = new Tv24HoursManager(context);
        }
        return sInstnace;
    }


    /**
     * Adding the same listener twice has no effect. Listeners hear about every changed overview
     * and every failed fetch from requestChannelOverview.
     */
    public void registerChannelOverlay(IChannelOverviewListener channelOverviewListener) {
        if (!channelOverviewListeners.contains(channelOverviewListener)) {
            channelOverviewListeners.add(channelOverviewListener);
        }
    }

    public void unRegisterChannelOverlay(IChannelOverviewListener channelOverviewListener) {
        channelOverviewListeners.remove(channelOverviewListener);
    }

    public void registerWeekDayList(WeekDayListListener weekDayListListener) {
        if (!weekDayListListeners.contains(weekDayListListener)) {
            weekDayListListeners.add(weekDayListListener);
        }
    }

    public void unRegisterWeekDayList(WeekDayListListener weekDayListListener) {
        weekDayListListeners.remove(weekDayListListener);
    }

    /**
     * The list for a date is created on its first registration, and duplicates are ignored.
     * Registrations made before a week-day list change are wiped by updateWeekDayList.
     */
    public void registerSchedule(String date, ScheduleListener scheduleListener) {
        List<ScheduleListener> listeners = scheduleListenerMap.get(date);
        if (listeners == null) {
            listeners = new ArrayList<>();
            scheduleListenerMap.put(date, listeners);
        }
        if (!listeners.contains(scheduleListener)) {
            listeners.add(scheduleListener);
        }
    }

    public void unRegisterSchedule(String date, ScheduleListener scheduleListener) {
        List<ScheduleListener> listeners = scheduleListenerMap.get(date);
        if (listeners != null) {
            listeners.remove(scheduleListener);
        }
    }


    private void notifyWeekDayListChange(WeekDayList weekDayList) {
        for (WeekDayListListener weekDayListListener : weekDayListListeners) {
            weekDayListListener.onUpdate(weekDayList);
        }
    }

    private void notifyGetWeekDayError() {
        for (WeekDayListListener weekDayListListener : weekDayListListeners) {
            weekDayListListener.getError();
        }
    }

    /**
     * Listeners are found by the schedule's own date, so only those registered for exactly that
     * string are called.
     */
    private void notifyScheduleChange(@NonNull Schedule schedule) {
        String date = schedule.getDate();
        List<ScheduleListener> listeners = scheduleListenerMap.get(date);
        if (listeners != null) {
            for (ScheduleListener scheduleListener : listeners) {
                scheduleListener.onUpdate(date, schedule);
            }
        }
    }

    /**
     * Error listeners are looked up by the date of the asked-for WeekDay, as requestSchedule
     * resolves it.
     */
    private void notifyGetScheduleError(@NonNull String date) {
        List<ScheduleListener> listeners = scheduleListenerMap.get(date);
        if (listeners != null) {
            for (ScheduleListener scheduleListener : listeners) {
                scheduleListener.getScheduleError(date);
            }
        }
    }

    /**
     * @return true: schedule has been updated
     *
     */
    private boolean updateSchedule(Schedule schedule) {
        // cache schedule
        String date = schedule.getDate();
        // The cached entry is replaced when there is none, when it has been cleared, or when it
        // differs under equals. A fresh schedule that equals the cached one is not stored, and
        // false is returned, so listeners are not told again.
        WeakReference<Schedule> scheduleRef = scheduleMap.get(date);
        if (scheduleRef == null || scheduleRef.get() == null || !scheduleRef.get().equals(schedule)) {
            WeakReference<Schedule> weakReference = new WeakReference<>(schedule);
            scheduleMap.put(date, weakReference);
            return true;
        }
        return false;
    }

    /**
     * @return true: weekdayList has been updated
     */
    private boolean updateWeekDayList(WeekDayList weekDayList) {
        // The first stored list leaves the schedule caches alone. Any later change, including a
        // re-store after the soft reference was cleared, wipes cached schedules and schedule
        // listeners before the new list is kept.
        if (weekDayListWeakRef == null
                || weekDayListWeakRef.get() == null || !weekDayListWeakRef.get().equals(weekDayList)) {
            if (weekDayListWeakRef != null) {
                // clear schedules when weekdays changed
                scheduleMap.clear();
                scheduleListenerMap.clear();
            }
            weekDayListWeakRef = new SoftReference<>(weekDayList);
            return true;
        }
        return false;
    }

    /**
     * Runs after the fetch. A result equal to the cached overview is silent. Otherwise every
     * listener gets onUpdate, or getError when the result is null.
     */
    private void requestChannelOverview() {
        new ChannelOverviewFetchTask(){
            @Override
            public void onPostExecute(ChannelOverview channelOverview) {
                super.onPostExecute(channelOverview);
                boolean update = true;
                // With no cache, the result is stored even when it is null, and listeners are then
                // notified. A differing non-null result in the else branch notifies listeners but
                // leaves the cached reference as it was.
                if (channelOverviewReference == null || channelOverviewReference.get() == null) {
                    channelOverviewReference = new WeakReference<>(channelOverview);
                } else {
                    ChannelOverview cachedChannelOverview = channelOverviewReference.get();
                    if (cachedChannelOverview == null) {
                        channelOverviewReference = new WeakReference<>(channelOverview);
                    } else if (cachedChannelOverview.equals(channelOverview)) {
                        update = false;
                    }
                }
                if (update) {
                    for (IChannelOverviewListener channelOverviewListener : channelOverviewListeners) {
                        if (channelOverview == null) {
                            channelOverviewListener.getError();
                        } else {
                            channelOverviewListener.onUpdate(channelOverview);
                        }
                    }
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * The weekDay number is the task's only input. getWeekDayList passes 0 to get the week-day
     * list as a side effect.
     */
    private void requestSchedule(final int weekDay) {
        TvScheduleFetchTask tvScheduleFetchTask = new TvScheduleFetchTask(context) {

            @Override
            public void onPostExecute(ReturnValue returnValue) {
                boolean isUpdateWeekDayList = false;
                boolean isUpdateSchedule = false;
                WeekDay dateOfAskedDay = null;
                if (returnValue != null) {
                    WeekDayList weekDayList = returnValue.getWeekDayList();
                    if (weekDayList != null) {
                        isUpdateWeekDayList = updateWeekDayList(weekDayList);
                    }
                    Schedule schedule = returnValue.getSchedule();
                    // For each program, a current program publishes its video list into videosMap.
                    // Any other program has its own list replaced by whatever is cached under its
                    // key, which is null when nothing was cached or the entry was collected.
                    for (Program program : schedule.getProgramList()) {
                        String uuid = StringUtils.join(new String[]{program.getUuid(), ";", Integer.toString(weekDay), ";",
                            program.getStartTime(),";",program.getGroupId()});
                        if (program.isCurrent()) {
                            videosMap.put(uuid, new WeakReference<>(program.getVideoList()));
                        } else {
                            WeakReference<List<ProgramVideo>> listWeakReference = videosMap.get(uuid);
                            List<ProgramVideo> programVideos = listWeakReference == null ? null : listWeakReference.get();
                            program.setVideoList(programVideos);
                        }
                    }
                    // The week-day list is updated first because a change there clears
                    // scheduleMap. Storing the schedule afterwards keeps the new schedule from
                    // being wiped by that clear.
                    isUpdateSchedule = updateSchedule(schedule);

                    // Notifications go out only after both caches are updated, so a listener that
                    // reads the getters sees both new values.
                    if (isUpdateWeekDayList) {
                        notifyWeekDayListChange(weekDayList);
                    }
                    if (isUpdateSchedule) {
                        notifyScheduleChange(schedule);
                    }
                } else {
                    // null result means the request failed
                    if (weekDayListWeakRef == null || weekDayListWeakRef.get() == null) {
                        notifyGetWeekDayError();
                    } else {
                        WeekDayList weekDayList = weekDayListWeakRef.get();
                        // If several week days share the requested number, the last one wins.
                        for (WeekDay wk : weekDayList.getWeekDays()) {
                            if (wk.getDay() == weekDay) {
                                dateOfAskedDay = wk;
                            }
                        }
                        if (dateOfAskedDay != null
                                && scheduleMap.get(dateOfAskedDay.getDate()) == null) {
                            notifyGetScheduleError(dateOfAskedDay.getDate());
                        }
                    }
                }
                super.onPostExecute(returnValue);
            }
        };
        tvScheduleFetchTask.executeOnExecutor(executor, weekDay);
    }

    /**
     * Returns the cached overview, which is null before the first result. The refreshed value
     * reaches registered IChannelOverviewListeners when the fetch completes.
     */
    public ChannelOverview getChannelOverview() {
        requestChannelOverview();

        if (channelOverviewReference != null) {
            return channelOverviewReference.get();
        }
        return null;
    }

    /**
     * A null result becomes getError. With a null callback, the result is simply dropped.
     */
    public void getFollowedLatestVideos(final IFollowedLatestVideoCallback callback) {
        FollowedLatestVideoTask task = new FollowedLatestVideoTask() {
            @Override
            public void onPostExecute(final List<LatestFollowedChannel> latestFollowedChannels) {
                super.onPostExecute(latestFollowedChannels);
                if (callback != null) {
                    if (latestFollowedChannels != null) {
                        callback.onGet(latestFollowedChannels);
                    } else {
                        callback.getError();
                    }
                }
            }
        };
        task.executeOnExecutor(executor);
    }

    /**
     * Reads the soft cache only and never starts a fetch.
     */
    public List<ChannelCategory> getNavigation() {
        return navChannelCategoriesRef == null ? null : navChannelCategoriesRef.get();
    }

    @Nullable
    public Schedule getSchedule(@NonNull WeekDay weekDay) {
        // always trigger a background fetch; registered listeners are notified when it completes
        final int day = weekDay.getDay();
        requestSchedule(day);
        // On the first call for a date this returns null, because the fetch started above has not
        // completed yet.
        WeakReference<Schedule> scheduleRef = scheduleMap.get(weekDay.getDate());
        return scheduleRef == null ? null : scheduleRef.get();
    }

    /**
     * Starts a schedule fetch for day 0, whose result also carries the week-day list, and returns
     * the list currently cached.
     */
    public WeekDayList getWeekDayList() {
        requestSchedule(0);
        return weekDayListWeakRef == null ? null : weekDayListWeakRef.get();
    }

    /**
     * The returned Stub is never added to the holder's set, so calling its cancel empties the set
     * and cancels the task. AsyncTask then skips onPostExecute, so the callback is not called.
     */
    public Stub loadProduct(String uuid, final IEcProductRequestCallback callback) {
        EcProductFetchTask task = new EcProductFetchTask() {
            @Override
            public void onPostExecute(Value value) {
                super.onPostExecute(value);
                if (callback != null) {
                    if (value != null) {
                        callback.onGet(value);
                    } else {
                        callback.getError();
                    }
                }
            }
        };
        StubHolder stubHolder = new StubHolder(task);
        task.executeOnExecutor(executor, uuid);
        return new Stub(stubHolder, callback);
    }

    /**
     * offset and limit go to the task unchanged. A null result becomes getError.
     */
    public void loadmoreChannelCategories(int offset, int limit, final IChannelCateogryRequestCallback callback) {
        ChannelOverviewLoadmoreTask task = new ChannelOverviewLoadmoreTask() {
            @Override
            public void onPostExecute(List<ChannelCategory> channels) {
                super.onPostExecute(channels);
                if (callback != null) {
                    if (channels != null) {
                        callback.onGet(channels);
                    } else {
                        callback.getError();
                    }
                }
            }
        };
        task.executeOnExecutor(executor, new ChannelOverviewLoadmoreTask.Param(offset, limit));
    }

    /**
     * The fetched program's video list is cached under the same key format requestSchedule uses.
     * The next schedule load then attaches these videos to the matching non-current program.
     */
    public void requestProgramVideos(final int weekDay, final String startTime, final String groupId,
                                     final RequestProgramVideosCallback callback) {
        ProgramFetchTask task = new ProgramFetchTask() {
            @Override
            public void onPostExecute(Program program) {
                super.onPostExecute(program);
                if (program != null) {
                    List<ProgramVideo> programVideos = program.getVideoList();
                    String uuid = StringUtils.join(new String[]{program.getUuid(), ";", Integer.toString(weekDay), ";",
                            startTime,";", groupId});
                    videosMap.put(uuid, new WeakReference<>(programVideos));
                    if (callback != null) {
                        callback.onGet(weekDay, startTime, groupId, programVideos);
                    }
                } else {
                    if (callback != null) {
                        callback.getError(weekDay, startTime, groupId);
                    }
                }
            }
        };

        ProgramFetchTask.Param param = new ProgramFetchTask.Param(weekDay, startTime, groupId);

        task.executeOnExecutor(executor, param);
    }

    /**
     * Callers that ask for the same category while a page is in flight join the existing holder
     * instead of starting another fetch. Each caller still gets its own Stub.
     */
    public Stub loadMore(ChannelCategory channelCategory, final IChannelRequestCallback callback) {
        StubHolder stubHolder = stubHolderMap.get(channelCategory);
        if (stubHolder == null) {
            List<Channel> channels = channelCategory.getChannels();
            // The next page starts after the channels already loaded. For example, a category
            // holding 20 channels requests 10 starting at offset 20, and a null list gives offset
            // 0.
            final int offset = channels == null ? 0 : channels.size();
            final ChannelCategoryFetchTask channelCategoryFetchTask = new ChannelCategoryFetchTask() {
                @Override
                public void onPostExecute(Value value) {
                    super.onPostExecute(value);
                    boolean hasNext = false;
                    List<Channel> channels = null;
                    ParentInfo parentInfo = null;
                    if (value != null) {
                        channels = value.getChannels();
                        // A full page of 10 means more may follow. For example, 7 returned
                        // channels give hasNext false.
                        hasNext = channels.size() >= 10;
                        List<Channel> cachedChannels = channelCategory.getChannels();
                        // The first page's list becomes the category's list itself. Later pages
                        // are appended into it, so the category is modified in place.
                        if (cachedChannels == null) {
                            channelCategory.setChannels(channels);
                        } else {
                            // If the new page ends with the same uuid as the cached list, the page
                            // is taken as already appended and emptied. Callbacks then get an
                            // empty list, while hasNext keeps the value computed before the clear.
                            if (channels.size() > 0
                                    && cachedChannels.size() > 0
                                    && channels.get(channels.size() - 1).getUuid()
                                    .equals(cachedChannels.get(cachedChannels.size() - 1).getUuid())) {
                                channels.clear();
                            }
                            cachedChannels.addAll(channels);
                        }
                        parentInfo = value.getParentInfo();
                        if (parentInfo != null) {
                            channelCategory.setParentInfo(parentInfo);
                        }
                    }
                    // The holder is removed before any delivery, so a callback that calls loadMore
                    // again starts a fresh fetch from the updated offset instead of joining this
                    // finished one.
                    StubHolder stubHolder = stubHolderMap.remove(channelCategory);
                    if (stubHolder != null && !stubHolder.isCanceled()) {
                        // The loop walks a copy of the set, so stubs cancelled during a callback
                        // change only the holder's own set.
                        Iterator<Stub> iterator = new ArrayList<>(stubHolder.stubSet).iterator();
                        // Every stub waiting on this page is taken out and called in turn.
                        while (iterator.hasNext()) {
                            Stub stub = iterator.next();
                            iterator.remove();
                            if (!stub.isCancelled()) {
                                if (stub.callback != null) {
                                    if (value != null) {
                                        ((IChannelRequestCallback) stub.callback).onGet(channels, parentInfo, hasNext);
                                    } else {
                                        stub.callback.getError();
                                    }
                                }
                            }
                        }
                    }
                }

                // Runs once the last stub has cancelled the task. Dropping the holder lets the
                // next loadMore for this category start a new fetch.
                @Override
                public void onCancelled() {
                    super.onCancelled();
                    StubHolder stubHolder = stubHolderMap.remove(channelCategory);
                    if (stubHolder != null) {
                        stubHolder.stubSet.clear();
                    }
                }
            };
            // The page size of 10 must match the full-page test that sets hasNext.
            channelCategoryFetchTask.executeOnExecutor(executor,
                    new ChannelCategoryFetchTask.Param(channelCategory.getUuid(), offset, 10));
            stubHolder = new StubHolder(channelCategoryFetchTask);
            stubHolderMap.put(channelCategory, stubHolder);
        }
        Stub stub = new Stub(stubHolder, callback);
        stubHolder.addStub(stub);
        return stub;
    }

    /**
     * Delivers the channel and its live programs from one result. A null result becomes getError.
     */
    public void loadChannelContent(final String uuid, final IChannelContentCallback callback) {
        ChannelContentFetchTask channelContentFetchTask = new ChannelContentFetchTask(context) {
            @Override
            public void onPostExecute(Value value) {
                super.onPostExecute(value);
                if (callback != null) {
                    if (value != null) {
                        callback.onGet(value.getChannel(), value.getLives());
                    } else {
                        callback.getError();
                    }
                }
            }
        };

        channelContentFetchTask.executeOnExecutor(executor, uuid);
    }

    public void loadChannelContentVideo(String uuid, int offset, int pageSize,
                                        final IChannelContentVideoCallback callback) {
        ChannelContentLoadmoreTask task = new ChannelContentLoadmoreTask() {
            @Override
            public void onPostExecute(List<Content> contents) {
                super.onPostExecute(contents);
                if (callback != null) {
                    if (contents != null) {
                        callback.onGet(contents);
                    } else {
                        callback.getError();
                    }
                }
            }
        };
        // offset and pageSize are passed to the task as strings, after the uuid.
        task.executeOnExecutor(executor, uuid, String.valueOf(offset), String.valueOf(pageSize));
    }

    /**
     * There are three outcomes. A cached list goes to the callback synchronously and null is
     * returned. With no cache and no fetch in flight, a fetch starts and its Stub is returned.
     * With a fetch already in flight, null is returned and this callback is not registered.
     */
    public Stub loadNavigation(final INavigationRequestCallback callback) {
        List<ChannelCategory> channelCategories = getNavigation();
        if (channelCategories == null) {
            if (navigationStubHolder == null) {
                NavigationChannelFetchTask navigationChannelFetchTask = new NavigationChannelFetchTask() {

                    @Override
                    public void onPostExecute(List<ChannelCategory> result) {
                        super.onPostExecute(result);
                        if (result != null) {
                            // Only a non-null result is cached, so after a failure the next call
                            // fetches again.
                            navChannelCategoriesRef = new SoftReference<List<ChannelCategory>>(result);
                        }
                        if (navigationStubHolder != null && !navigationStubHolder.isCanceled()) {
                            // The set holds the single stub that was added when this fetch
                            // started.
                            Iterator<Stub> iterator = navigationStubHolder.stubSet.iterator();
                            if (iterator.hasNext()) {
                                Stub stub = iterator.next();
                                iterator.remove();
                                if (!stub.isCancelled()) {
                                    if (stub.callback != null) {
                                        if (result != null) {
                                            ((INavigationRequestCallback) stub.callback).onGet(result);
                                        } else {
                                            stub.callback.getError();
                                        }
                                    }
                                }
                            }
                            // Resetting the holder lets the next loadNavigation call without a
                            // cached list start a new fetch.
                            navigationStubHolder = null;
                        }
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        if (navigationStubHolder != null) {
                            navigationStubHolder.stubSet.clear();
                            navigationStubHolder = null;
                        }
                    }
                };
                navigationChannelFetchTask.executeOnExecutor(executor);
                // The holder is kept in a field rather than a map because only one navigation
                // fetch is tracked at a time.
                navigationStubHolder = new StubHolder(navigationChannelFetchTask);
                Stub stub = new Stub(navigationStubHolder, callback);
                navigationStubHolder.addStub(stub);
                return stub;
            }
        } else {
            if (callback != null) {
                callback.onGet(channelCategories);
            }
        }
        return null;
    }

    /**
     * Fixed page size of 10. Results carry no ParentInfo, and hasNext is true only for a full
     * page.
     */
    public void loadFollowedChannels(int offset, final IChannelRequestCallback callback) {
        final int pageSize = 10;
        FollowedChannelFetchTask channelFetchTask = new FollowedChannelFetchTask() {
            @Override
            public void onPostExecute(List<Channel> channels) {
                super.onPostExecute(channels);
                if (callback != null) {
                    if (channels != null) {
                        callback.onGet(channels, null, channels.size() >= pageSize);
                    } else {
                        callback.getError();
                    }
                }
            }
        };
        channelFetchTask.executeOnExecutor(executor, offset, pageSize);
    }

    /**
     * Schedules for the channel with this uuid go straight to the callback and are not cached,
     * unlike requestSchedule.
     */
    public void loadLiveSchedule(final String uuid, final ISchedulesRequestCallback callback) {
        LiveSchedulesFetchTask task = new LiveSchedulesFetchTask(context) {
            @Override
            public void onPostExecute(List<Schedule> schedules) {
                super.onPostExecute(schedules);
                if (callback != null) {
                    if (schedules != null) {
                        callback.onGet(schedules);
                    } else {
                        callback.getError();
                    }
                }
            }
        };
        task.executeOnExecutor(executor, uuid);
    }

    /**
     * offset and limit page through the followers. The callback gets that page of avatars plus the
     * total follower count.
     */
    public void loadChannelFollowingInfo(String uuid, int offset, int limit, final IChannelFollowingInfoCallback callback) {
        ChannelFollowingInfoFetchTask task = new ChannelFollowingInfoFetchTask(context) {
            @Override
            public void onPostExecute(Value value) {
                super.onPostExecute(value);
                if (callback != null) {
                    if (value != null) {
                        callback.onGet(value.getFollowers(), value.getTotal());
                    } else {
                        callback.getError();
                    }
                }
            }
        };
        task.executeOnExecutor(executor, new ChannelFollowingInfoFetchTask.Param(uuid, offset, limit));
    }

}
