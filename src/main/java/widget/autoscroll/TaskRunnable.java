/*
 * Packs many unrelated jobs into one Runnable: the kind fixed at construction picks a branch in
 * run, and payload must have the type that branch casts it to. Kind 0 is the per-frame auto-scroll
 * step, which reposts itself on the list for as long as the run lasts. Kind 9 starts batched
 * RecyclerView item animations in sequence, and kinds 14 to 18 refresh activities and write log
 * lines once their work has finished. Any kind not listed, from 19 up or negative, takes the
 * default year-change branch.
 */
package widget.autoscroll;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.r_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lantazo.activity.ActivityCompany;
import com.lantazo.activity.ActivityMain;
import com.lantazo.activity.ActivitySearchVoucher;
import com.lantazo.activity.BaseDataActivity;

import app.api.ApiConnection;
import app.api.ClientManager;
import app.api.ClientTask;

import app.eventrelay.EventRelay;

import app.ledger.AppInfo;
import app.ledger.AppSettings;
import app.ledger.Company;
import app.ledger.CompanyManager;
import app.ledger.SaveCompanyTask;

import app.ui.BackgroundTask;
import app.ui.CallbackTask;
import app.ui.CompanyDataMenuListener;
import app.ui.CompanyTask;
import app.ui.CompanyTaskCallback;
import app.ui.DialogCallback;
import app.ui.DialogUtil;
import app.ui.SwitchTask;
import app.ui.MessageUtil;
import app.ui.NaviBarActivity;
import app.ui.PasswordCallback;
import app.ui.StringResources;
import app.ui.TextCallback;

import app.util.CallbackRunnable;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.StringUtils;

import common.DialogHost;

import drawable.ContainerDrawable;

import logging.LogHelper;

import recycler.ChangeEntry;
import recycler.DefaultAnimator;
import recycler.MoveEntry;
import recycler.PendingRunner;
import recycler.RemoveListener;
import recycler.ScrollBarFader;

import widgets.PopupListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object payload;

    // Always kind 3
    public TaskRunnable(ClientManager manager, ClientTask task) {
        kind = 3;
    	this.payload = task;
    }
    
    public TaskRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }    

    @Override
    public final void run() {
    	int kind = this.kind;
    	Object payload = this.payload;
    	
        switch (kind) {
            // The payload is the AutoScrollTouchListener, and this step is driven entirely by its
            // flags and its ScrollState.
            case 0: {
                AutoScrollTouchListener listener = (AutoScrollTouchListener) payload;
            	final PopupListView lv = listener.view;
                final ScrollState state = listener.scrollState;
                
                // The loop ends here: once scrolling is false, the frame returns without reposting
                // itself.
                if (listener.scrolling) {
                    // On the first frame after a start, this block stamps the start time, marks
                    // the run as not released with stopTime -1, and seeds lastTime so the delta
                    // below has a base.
                    if (listener.startPending) {
                        listener.startPending = false;
                        long time = AnimationUtils.currentAnimationTimeMillis();
                        state.startTime = time;
                        state.stopTime = -1L;
                        state.lastTime = time;
                        state.steadyRatio = 0.5F;
                    }

                    // Before release stopTime is -1, so frames continue; after release they
                    // continue until releaseDuration ms past stopTime, so a stop at 10000 with 300
                    // ms runs until 10300.
                    boolean hasDuration = (state.stopTime <= 0L || AnimationUtils.currentAnimationTimeMillis() <= state.stopTime + state.releaseDuration);

                    if (hasDuration && listener.canScrollInDirection()) {
                        // A single ACTION_CANCEL makes the list drop its in-progress touch
                        // handling before it is scrolled programmatically.
                        if (listener.sendCancelEvent) {
                            listener.sendCancelEvent = false;
                            final long t = SystemClock.uptimeMillis();
                            final MotionEvent ev = MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);

                            lv.onTouchEvent(ev);
                            ev.recycle();
                        }

                        final ScrollState st = state;

                        // lastTime is 0 only when no start block has run, because the listener's
                        // constructor sets it to 0.
                        if (st.lastTime == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }

                        final long ctm = AnimationUtils.currentAnimationTimeMillis();
                        float ramp = st.getRampAt(ctm);
                        // The factor is 4r(1 − r): 0 at ramp 0 and 1, with a peak of 1 at 0.5, so
                        // speed rises during the attack and falls back to 0 during the release;
                        // ramp 0.25 gives 0.75.
                        float friction = -4 * ramp * ramp + 4 * ramp;

                        long dt = ctm - st.lastTime;

                        // lastTime is updated before scrolling, so the next frame measures only
                        // its own interval.
                        st.lastTime = ctm;

                        // Elapsed ms × friction × speed in pixels per ms, truncated toward zero:
                        // 16 ms × 0.75 × 2.0 gives 24 pixels.
                        int dy = (int) (dt * friction * st.speedScale);

                        listener.listView.scrollListBy(dy);

                        // Reposting on the next animation frame keeps the loop running.
                        lv.postOnAnimation(this);
                    } else {
                        // Clearing scrolling lets the next touch move start a new run.
                        listener.scrolling = false;
                    }
                }

                return;
            }
            case 1:
                ((ApiConnection) payload).update();
                return;
            case 2: {
                // The payload here is an EventRelay whose target is an ApiConnection.
                com.google.android.gms.common.internal.a_2 client = ((ApiConnection) ((EventRelay) payload).target).client;
                client.b(client.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            }
            case 3:
                throw null;
            case 4:
                try {
                    androidx.activity.e_2.e((androidx.activity.e_2) payload);
                    return;
                } catch (IllegalStateException e) {
                    // Only an IllegalStateException with exactly this state-loss message is
                    // ignored; any other is rethrown.
                    if (!TextUtils.equals(e.getMessage(),
                            "Can not perform this action after onSaveInstanceState"))
                        throw e;
                }
                return;
            case 5: {
                DialogHost host = (DialogHost) payload;
                Dialog dialog = host.dialog;
                // With no dialog there is nothing to dismiss, so the call is skipped.
                if (dialog != null)
                    host.onDismiss(dialog);
                return;
            }
            case 6:
                ((r_2) payload).J();
                return;
            case 7: {
                ContainerDrawable containerDrawable = (ContainerDrawable) payload;
                containerDrawable.animate(true);
                // invalidateSelf asks the drawable's callback to redraw it.
                containerDrawable.invalidateSelf();
                return;
            }
            case 8: {
                ScrollBarFader viewHolder = (ScrollBarFader) payload;
                ValueAnimator animator = viewHolder.animator;

                // State 1 cancels the running animator and falls through to state 2; any other
                // state is left untouched and the branch returns.
                switch(viewHolder.animationState) {
                    case 1:
                        animator.cancel();
                    case 2:
                        break;
                    default:
                        return;
                }
                
                viewHolder.animationState = 3;
                // The fade starts from the current animated value rather than a fixed start, so an
                // interrupted animation goes on without a jump and reaches 0 over 500 ms.
                animator.setFloatValues(
                        ((Float) animator.getAnimatedValue()).floatValue(), 0.0F);
                animator.setDuration(500).start();
                return;
            }
            case 9: {
                RecyclerView recyclerView = (RecyclerView) payload;
                SimpleItemAnimator animatorBase = (SimpleItemAnimator) recyclerView.getItemAnimator();

                // Nothing runs unless the item animator is set and at least one of the four
                // pending lists is non-empty; the animator must be a DefaultAnimator.
                if (animatorBase != null) {
                    DefaultAnimator itemAnimator = ((DefaultAnimator) animatorBase);
                    long duration = itemAnimator.removeDuration;
                    boolean pendingRemoves = !itemAnimator.removals.isEmpty();
                    boolean pendingMoves = !itemAnimator.moves.isEmpty();
                    boolean pendingChanges = !itemAnimator.changes.isEmpty();
                    boolean pendingAdditions = !itemAnimator.additions.isEmpty();
                    
                    if (pendingRemoves || pendingMoves || pendingAdditions || pendingChanges) {
                        // Removals start at once: each holder is added to runningRemovals, and its
                        // view fades to alpha 0 over the remove duration.
                        Iterator<RecyclerView.ViewHolder> iterator = itemAnimator.removals.iterator();

                        while (iterator.hasNext()) {
                            RecyclerView.ViewHolder holder = iterator.next();
                            View view = holder.itemView;
                            ViewPropertyAnimator animate = view.animate();
                            itemAnimator.runningRemovals.add(holder);
                            animate.setDuration(duration).alpha(0.0F)
                                    .setListener(new RemoveListener(itemAnimator, holder, animate, view)).start();
                        }

                        itemAnimator.removals.clear();
                        Runnable runnable;
                        // Each batch is copied into its own list and recorded in its group list
                        // before the pending list is cleared, so entries queued later form a
                        // separate batch.
                        if (pendingMoves) {
                            ArrayList<MoveEntry> arrayList = new ArrayList();
                            arrayList.addAll(itemAnimator.moves);
                            itemAnimator.moveGroups.add(arrayList);
                            itemAnimator.moves.clear();
                            runnable = new PendingRunner(itemAnimator, arrayList, 0);
                            // Moves, and changes below, wait for the removals to finish, and start
                            // immediately when there are none. The delay is posted on the first
                            // entry's view, which exists because the pending list was non-empty.
                            if (pendingRemoves) {
                                final View view = ((MoveEntry) arrayList.get(0)).holder.itemView;
                                view.postOnAnimationDelayed(runnable, duration);
                            } else
                                runnable.run();
                        }

                        if (pendingChanges) {
                        	ArrayList<ChangeEntry> arrayList = new ArrayList();
                            arrayList.addAll(itemAnimator.changes);
                            itemAnimator.changeGroups.add(arrayList);
                            itemAnimator.changes.clear();
                            runnable = new PendingRunner(itemAnimator, arrayList, 1);
                            if (pendingRemoves) {
                                final View view = ((ChangeEntry) arrayList.get(0)).holder.itemView;
                                view.postOnAnimationDelayed(runnable, duration);
                            } else
                                runnable.run();
                        }

                        if (pendingAdditions) {
                        	ArrayList<RecyclerView.ViewHolder> arrayList = new ArrayList();
                            arrayList.addAll(itemAnimator.additions);
                            itemAnimator.additionGroups.add(arrayList);
                            itemAnimator.additions.clear();
                            runnable = new PendingRunner(itemAnimator, arrayList, 2);
                            if (pendingRemoves || pendingMoves || pendingChanges) {
                                long removeDuration;
                                long moveDuration;
                                long changeDuration;
                                long totalDelay;

                                if (pendingRemoves)
                                    removeDuration = duration;
                                else
                                    removeDuration = 0L;

                                if (pendingMoves)
                                    moveDuration = itemAnimator.moveDuration;
                                else
                                    moveDuration = 0L;

                                if (pendingChanges)
                                    changeDuration = itemAnimator.changeDuration;
                                else
                                    changeDuration = 0L;

                                // Additions wait for the removals plus the longer of moves and
                                // changes: remove 120, move 250 and change 200 give 370 ms, and
                                // changes alone give 200.
                                totalDelay = removeDuration + Math.max(moveDuration, changeDuration);
                                final View view = ((RecyclerView.ViewHolder) arrayList.get(0)).itemView;
                                view.postOnAnimationDelayed(runnable, totalDelay);
                            } else
                                runnable.run();
                        }
                    }

                }
                // RecyclerView clears its own posted-runner flag (not public) in its runner.
                return;
            }
            case 10:
                ((StaggeredGridLayoutManager) payload).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE); // checks for gaps
                return;
            case 11: {
                PopupListView popupList = (PopupListView) payload;
                popupList.pendingTask = null;
                popupList.drawableStateChanged();
                return;
            }
            case 12: {
                ((Toolbar) payload).showOverflowMenu();
                return;
            }
            case 13:
                try {
                    ((Runnable) payload).run();
                } catch (Exception e) {
                    // Exceptions from the wrapped task are logged and stop here; Errors still
                    // propagate.
                    LogHelper.logError("Executor", "Background execution failure.", e);
                }
                return;
            case 14: {
                CompanyTaskCallback callback = (CompanyTaskCallback) payload;
                BaseDataActivity activity = callback.company;
                Company company = callback.companyInfo;
                
                // The activity gets a deep copy, so its edits do not reach the Company instance
                // handed to the save thread.
                activity.setCurrentData(company.deepCopy());
                activity.modelToView();

                CompanyManager cs = CompanyManager.companySet;
                cs.getClass();
            	// The save runs on a new thread, and this branch logs without waiting for it.
            	final SaveCompanyTask saveTask = new SaveCompanyTask(cs, company, 1);
                new Thread(new CallbackRunnable(saveTask)).start();
                
                FileLogger.debug(callback.tag, "ok");
                return;
            }
            case 15: {
                // The payload is a CallbackTask whose target is a SwitchTask whose argument is the
                // menu listener; the activity is restarted as ActivityCompany for that listener's
                // company.
                SwitchTask action = (SwitchTask) ((CallbackTask) payload).target;
                CompanyDataMenuListener listener = (CompanyDataMenuListener) action.argument;
                listener.host.restartActivity(listener.company, ActivityCompany.class);
                FileLogger.debug(listener.label, "ok");
                return;
            }
            case 16: {
                // Loads the active company into the main activity, then runs in order the password
                // prompt, the block-period sync, the cloud backup prompt and the pending message,
                // each logged under its own tag.
                BackgroundTask callback = (BackgroundTask) payload;
                FileLogger.debug((String) callback.extra, "populate ready");
                ActivityMain a_main = (ActivityMain) callback.target;
                a_main.setCurrentData(CompanyManager.activeCompany);
                a_main.applySize();
                a_main.setLabels();
                a_main.applyTheme();
                // modelToView runs last, after the data, size, labels and theme are set.
                a_main.modelToView();

                CompanyManager cs = CompanyManager.companySet;
                cs.getClass();
                AppSettings as = CompanyManager.settings;

                // The password dialog appears only when a non-blank password is set. The
                // one-element arrays give the callback shared mutable state, and self lets it
                // refer to itself.
                if(StringUtils.isNotBlank(as.password)) {
                    String tag0 = ActivityMain.TAG3 + "/loginDialog" + "x";
                    int[] tries = new int[1];
                    String clabel = StringResources.getString("lspassw");
                    final TextCallback self[] = new TextCallback[1];
                    
                    PasswordCallback passwordCallback = new PasswordCallback(a_main, clabel, MessageUtil.joinMessage(
                    		StringResources.getString("input"), StringResources.getString("lspassw")), tag0, tries, (ActivityMain) callback.context, self);
                    self[0] = passwordCallback;

                    DialogUtil.showEditDialog(a_main, passwordCallback);
                    FileLogger.debug(tag0, "-");
                }
                
                String tag1 = ActivityMain.TAG3 + "/checkBackup" + "x";

                cs = CompanyManager.companySet;
                cs.getClass();
                as = CompanyManager.settings;
                
                boolean blok = false;

                // A blockPeriod of 0 or less disables this check; otherwise cloud sync starts once
                // the day count from daysBetween reaches the period, so period 7 with a count of 7
                // triggers it.
                if(as.blockPeriod > 0) {
                    int days = DateUtils.daysBetween(new Date(), as.blockLast);
                    
                    if(days >= as.blockPeriod)
                        blok = true;
                }
                
                if(blok) {
                    cs = CompanyManager.companySet;
                    cs.getClass();
                    CompanyManager.dataSet.startCloudSync(new CompanyTask(a_main, tag1, 0));
                }

                // The cloud backup prompt is skipped in debug mode and whenever cloudPeriod is 0
                // or less.
                if(!AppInfo.debugMode && as.cloudPeriod > 0) {
                    int days = DateUtils.daysBetween(new Date(), as.cloudLast);
                    
                    if(days >= as.cloudPeriod) {
                        String title = StringResources.getString("cloudbkconfirm");
                    	
                        DialogUtil.showConfirmDialog(a_main, title, null, new DialogCallback(a_main, tag1, 2));
                    }
                }

                FileLogger.debug(tag1, "-");

                cs = CompanyManager.companySet;
                cs.getClass();
                String pm = CompanyManager.pendingMessage;
            
                // A pending message is shown once and then cleared, so a later pass does not show
                // it again.
                if(pm != null) {
                    String text = pm;
                    DialogUtil.showConfirmDialog(a_main, text, null, new DialogCallback(this, text, 1));
                    cs = CompanyManager.companySet;
                    cs.getClass();
                    CompanyManager.pendingMessage = null;
                }
                // debugMode is cleared after this pass, so later passes run the cloud backup check
                // unless it is set again.
                AppInfo.debugMode = false;
                return;
            }
            case 17: {
                BackgroundTask callback = (BackgroundTask) payload;
                BaseDataActivity activity = (ActivityMain) callback.context;
                activity.setCurrentData((Company) callback.target);
                activity.modelToView();
                FileLogger.debug((String) callback.extra, "ok");
                return;
            }
            case 18: {
                CompanyTask task = (CompanyTask) payload;
                FileLogger.debug((String) task.extra, "callback start");
                NaviBarActivity activity = (NaviBarActivity) task.context;
                activity.updateTitle();
                activity.refreshData();
                activity.updateNaviButtons();
                return;
            }
            default: {
                BackgroundTask callback = (BackgroundTask) payload;
                FileLogger.debug((String) callback.extra, "year changed");
                ActivitySearchVoucher activity = (ActivitySearchVoucher) callback.target;
                int year = ((Company) callback.context).year;
                // Shows the company's year and reloads the voucher list adapter.
                activity.yearLabel.setText(String.valueOf(year));
                activity.adapter.notifyDataSetChanged();
                return;
            }
        }
    }
    
}
