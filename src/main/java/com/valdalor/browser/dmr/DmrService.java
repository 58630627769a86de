/*
 * Android service that hosts the DLNA renderer and a UDP listener for remote-mouse commands.
 * onCreate starts a background Looper thread. That thread builds the DlnaRender, registers a
 * receiver for shared-media play, pause, seek and stop broadcasts, creates the CursorService and
 * DmrRemoteListener, and starts a second Looper thread. The second thread reads datagrams on
 * REMOTE_MOUSE_PORT and forwards remote-type messages to the listener. Binder calls from clients
 * are relayed to whichever DmrListener was set with setDmrListener, the playback methods drive the
 * renderer's action callback, and onDestroy stops the renderer, the receiver and the UDP thread.
 */
package com.valdalor.browser.dmr;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.valdalor.browser.cursor.CursorService;
import com.pelrefen.common.CommonConstantDefine;
import com.pelrefen.player.media.bar.MediaBarConstantDefine;
import com.pelrefen.player.media.aidl.IDmrCallback;
import com.pelrefen.player.media.aidl.IDmrService;
import com.x.utils.XLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.std.av.player.ConstantData;

public class DmrService extends Service {

    final String TAG = "DmrService";
    private DlnaRender mRender = null;
    /**
     * Client callbacks registered through the binder, exposed to other code through getCallBacks.
     */
    private RemoteCallbackList<IDmrCallback> mCallbacks = new RemoteCallbackList<IDmrCallback>();
    private IDmrService.Stub mBinder = new DmrBinder();
    private BroadcastReceiver mReceiver;
    private DmrRemoteListener mDmrRemoteListener;
    /**
     * The UDP loop runs only while this field still holds its own thread, so clearing or replacing
     * the field stops it at the next check.
     */
    private Thread waitForRemoteControlThread;
    /**
     * Null until setDmrListener is called; until then every binder playback call is only logged.
     */
    private DmrListener mDmrListener;
    public DmrService() {
    }

    /**
     * Each method logs its call and forwards it to mDmrListener; getService hands the outer
     * service to callers that hold this binder object.
     */
    public class DmrBinder extends IDmrService.Stub {

        @Override
        public void unregisterCallback(IDmrCallback callback)
                throws RemoteException {
            // A null callback is ignored in both unregister and register.
            if (callback != null){
                mCallbacks.unregister(callback);
            }
        }

        @Override
        public void registerCallback(IDmrCallback callback)
                throws RemoteException {
            XLog.i("dmrservice registerCallback..");
            if (callback != null){
                mCallbacks.register(callback);
            }
        }

        @Override
        public void pause(boolean paused) throws RemoteException {
            XLog.i("dmrPause.." + paused +";dmrListener "+mDmrListener);
            if(mDmrListener!=null){
                mDmrListener.dmrPause(paused);
            }

        }

        @Override
        public void seekTo(int times) throws RemoteException {
            XLog.i("dmrSeekTo::" + times +";dmrListener "+mDmrListener);
            if(mDmrListener!=null){
                mDmrListener.dmrSeekTo(times);
            }
        }

        @Override
        public void stop(boolean isExceptionExit) throws RemoteException {
            XLog.i("dmrStop::" + isExceptionExit+";dmrListener "+mDmrListener);
            if(mDmrListener!=null){
                mDmrListener.dmrStop(isExceptionExit);
            }
        }

        @Override
        public void onStart() throws RemoteException {
            XLog.i("dmrOnStart..."+";dmrListener "+mDmrListener);
            if(mDmrListener!=null){
                mDmrListener.dmrOnStart();
            }
        }

        @Override
        public void onUpdatePosition(int position) throws RemoteException {
            XLog.i("dmronUpdatePosition...");
            if(mDmrListener!=null){
                mDmrListener.dmrOnUpdatePosition(position);
            }
        }

        @Override
        public void onUpdateDuration(int duration) throws RemoteException {
            XLog.i("dmronUpdatePosition..."+duration);
            if(mDmrListener!=null){
                mDmrListener.dmrOnUpdateDuration(duration);
            }
        }

        public  DmrService getService(){
            return DmrService.this;
        }
    }
    @Override
    public void onCreate() {
       // Setup runs on its own thread with a prepared Looper, so Handlers created during setup,
       // such as the listener's, bind to it; the final Looper.loop keeps that thread serving them.
       new Thread(new Runnable() {
           @Override
           public void run() {
               Looper.prepare();
               mRender = new DlnaRender(DmrService.this);
               IntentFilter intentFilter = new IntentFilter(CommonConstantDefine.sharedMediaAction);
               mReceiver = new BroadcastReceiver() {

                   @Override
                   public void onReceive(Context context, Intent intent) {
                       intent.getAction();

                       String extra = intent.getStringExtra(CommonConstantDefine.shareMediaActionNameString);
                       // Defaults to 0 when the broadcast carries no extra.
                       int jumptime = intent.getIntExtra(CommonConstantDefine.shareMediaActionExtraInfoString, 0);

                       CommonConstantDefine.PLAY_ACTION playerAction;
                       try {
                           playerAction = CommonConstantDefine.PLAY_ACTION.valueOf(extra);
                       } catch (Exception e) {
                           // no action name, or one that is no order
                           return;
                       }
                       switch (playerAction) {
                           case PLAY:
                               play();
                               break;
                           case PAUSE:

                               pause();

                               break;

                           // FASTFORWARD and FASTBACKWARD both call seek, which adds jumptime to
                           // the current position, so a backward jump must arrive as a negative
                           // value.
                           case FASTFORWARD:

                               seek(jumptime);
                               break;

                           case FASTBACKWARD:

                               seek(jumptime);

                               break;
                           // Absolute position, unlike the relative FASTFORWARD and FASTBACKWARD.
                           case SEEKTO:

                               seekTo(jumptime);

                               break;

                           case STOP:
                               stop();
                               break;

                           default:

                               break;
                       }
                   }
               };

               // Registered without a Handler, so onReceive, and with it play, pause, seek and
               // stop, runs on the app's main thread.
               registerReceiver(mReceiver, intentFilter);
               new CursorService(DmrService.this);
               // Built on this thread, so the listener's hide-cursor Handler uses this thread's
               // Looper.
               mDmrRemoteListener = DmrRemoteListener.getInstance(DmrService.this);
               // Interrupts any earlier listener thread and checks once a second, up to five
               // times, for it to clear the field as it exits.
               if ( waitForRemoteControlThread != null) {
                   waitForRemoteControlThread.interrupt();
                   int count = 0;
                   do {
                       if ( waitForRemoteControlThread == null)
                           break;
                       try {
                           Thread.sleep(1000);
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
                   } while (++count < 5);
                   //if we get here we could not stop the old thread to listen to mouse commands
                   //somethings gone wrong lets rebuild the thread in the hope things go better next
                   //time.
                   waitForRemoteControlThread = null;
               }
               waitForRemoteControlThread = new Thread() {
                   @Override
                   public void run() {

                       Looper.prepare();
                       Thread thisThread = Thread.currentThread();
                       DatagramSocket dsSocket;
                       try {
                           // If binding the port fails, for example because it is in use, the
                           // thread ends and no remote commands arrive.
                           dsSocket = new DatagramSocket(CommonConstantDefine.REMOTE_MOUSE_PORT);
                           // A receive with no datagram throws SocketTimeoutException after 5 s,
                           // which the empty catch swallows, so the loop checks interruption and
                           // the field at least every 5 seconds.
                           dsSocket.setSoTimeout(5000);
                       } catch (SocketException e) {
                           e.printStackTrace();
                           return;
                       }
                       while (!thisThread.isInterrupted() && (thisThread == waitForRemoteControlThread)) {
                           // Datagrams longer than 1024 bytes are cut to the buffer size.
                           byte[] buf = new byte[1024];
                           DatagramPacket dpPacket = new DatagramPacket(buf, buf.length);
                           try {
                               dsSocket.receive(dpPacket);
                               dpPacket.getData();
                               // Decoded with the platform default charset.
                               String mReceiveString = new String(dpPacket.getData(), 0, dpPacket.getLength());
                               // Datagrams are dropped unless the top task belongs to the package
                               // isTopPackage checks.
                               if (isTopPackage(DmrService.this) == true
                                       && mReceiveString != null && mReceiveString.length() > 0) {
                                   List<String> msg = new ArrayList<String>();
                                   // Expected form is "type;content", such as "T;15:-8" where T
                                   // parses to MSG_DMC_SET_REMOTE_TYPE. The content is everything
                                   // after the first semicolon, and a non-numeric type throws and
                                   // drops the datagram.
                                   String typeString[] = mReceiveString.split(";");
                                   if (typeString.length >= 2 && typeString[0].length() >= 0
                                           && Integer.parseInt(typeString[0]) == MediaBarConstantDefine.MSG_DMC_SET_REMOTE_TYPE) {
                                       String contentString = mReceiveString.substring(typeString[0].length() + 1);
                                       // OnMessage acts only if this first element parses to
                                       // MSG_DMC_SET_REMOTE_TYPE.
                                       msg.add("202");
                                       msg.add(contentString);
                                       if (mDmrRemoteListener != null) {
                                           mDmrRemoteListener.OnMessage(msg);
                                       }
                                   }
                               }
                           } catch (Exception e) {

                           }

                       }
                       // After the loop ends, the socket is closed, the field is cleared, and
                       // Looper.loop then blocks this thread on its message queue.
                       dsSocket.close();
                       waitForRemoteControlThread = null;
                       Looper.loop();
                   }
               };
               waitForRemoteControlThread.start();
               Looper.loop();
           }
       }).start();

    }

    @Override
    public void onDestroy() {
        if (mRender != null) {
            mRender.destroy();
        }
        mRender = null;
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // Interrupting and clearing the field ends the UDP loop at its next check, within one
        // socket timeout.
        if (waitForRemoteControlThread != null) {
            waitForRemoteControlThread.interrupt();
            waitForRemoteControlThread = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it unless it is started again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }
    public RemoteCallbackList<IDmrCallback> getCallBacks(){
        return mCallbacks;
    }

    public  void setDmrListener(DmrListener dmrListener){
        mDmrListener = dmrListener;
    }
    /**
     * Reports IDLE while no renderer exists.
     */
    public ConstantData.PLAYER_STATE getDmrStatus() {
        return mRender != null ? mRender.getDmrStatus() : ConstantData.PLAYER_STATE.IDLE;
    }

    /**
     * Relative seek: the renderer's time is divided by 1,000,000 and jumptime by 1000, both with
     * integer truncation. For example, a time of 65,000,000 with jumptime 10000 gives OnSeek(75),
     * and jumptime -5000 gives OnSeek(60).
     */
    public void seek(int jumptime) {
        if (mRender == null || mRender.getRender() == null || mRender.getRender()
                .getActionCallback() == null)
            return;
        int curPos = (int) (mRender.getRender().GetTimePostion() / 1000000);
        mRender.getRender().getActionCallback().OnSeek(curPos + jumptime / 1000);
    }

	/**
	 * Absolute seek with jumptime truncated by 1000; for example 90500 gives OnSeek(90).
	 */
	public void seekTo(int seekTime) {

		if (mRender == null || mRender.getRender() == null
				|| mRender.getRender().getActionCallback() == null)
			return;
		mRender.getRender().getActionCallback().OnSeek(seekTime / 1000);
	}

    public void stop() {

        if (mRender == null || mRender.getRender() == null || mRender.getRender()
                .getActionCallback() == null)
            return;
        try {
            mRender.getRender().getActionCallback().OnStop();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Calls OnPause only when the renderer is not already PAUSED. An unknown state name makes
     * valueOf throw, which is printed and skipped.
     */
    public void pause() {
        if (mRender == null || mRender.getRender() == null || mRender.getRender()
                .getActionCallback() == null)
            return;
        try {
            String state = mRender.getRender().GetPlayerState();
            ConstantData.PLAYER_STATE pState = ConstantData.PLAYER_STATE.valueOf(state);
            if (pState != ConstantData.PLAYER_STATE.PAUSED) {
                mRender.getRender().getActionCallback().OnPause();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Resuming also goes through OnPause, called only when the renderer reports PAUSED; play and
     * pause differ only in the state each requires.
     */
    public void play() {
        if (mRender == null || mRender.getRender() == null || mRender.getRender()
                .getActionCallback() == null)
            return;

        try {
            String state = mRender.getRender().GetPlayerState();
            ConstantData.PLAYER_STATE pState = ConstantData.PLAYER_STATE.valueOf(state);
            if (pState == ConstantData.PLAYER_STATE.PAUSED) {
                mRender.getRender().getActionCallback().OnPause();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    public void previous() {
        if (mRender == null || mRender.getRender() == null || mRender.getRender()
                .getActionCallback() == null)
            return;

    }
    /**
     * Checks whether the package of the single most recent running task's top activity matches the
     * fixed name.
     */
    private boolean isTopPackage(Context context) {
        String packageName = "com.x.tv";
        if(this != null){
            ActivityManager activityManager = (ActivityManager)
                    getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
            if (tasksInfo.size() > 0) {
                if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }



}
