/*
 * Turns remote-mouse messages into cursor movement, taps, scroll requests and a back key press.
 * OnMessage dispatches each payload: a click payload taps at the last cursor position, a back
 * payload injects the back key, and any other payload is read as an "dx:dy" delta that
 * simulateMouseTouch walks the cursor through on one worker thread. last_x and last_y are the
 * shared cursor position, starting at the screen centre. Every cursor action re-arms a six-second
 * HIDE_CURSOR message, so the cursor hides after inactivity. Scrolls go to the main UI as
 * broadcasts, and the inherited media-control callbacks return false or null or do nothing.
 */
package com.valdalor.browser.dmr;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valdalor.browser.cursor.Singleton;
import com.pelrefen.player.media.bar.MediaBarConstantDefine;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.std.av.renderer.AVTransportInfo;

public class DmrRemoteListener extends DmrListener {
	
    private static final int PERIOD=1000;//1s
    private static final int DELAY=1000;//1s
    /**
     * Message code that mHandler turns into cmdHideCursor; startTimer posts it delayed and
     * stopTimer removes it.
     */
    private static final int HIDE_CURSOR=10001;
	/**
	 * Action types that sendBroadcastToMain puts in the REMOTE_MOUSE_ACTION_TYPE extra.
	 */
	private static final int SCROLLUP = 0X307;
	private static final int SCROLLDOWN = 0X308;
	private static final int SIMCLICK = 0X309;
    /**
     * Matched with contains(), so the code may appear anywhere in the payload; a payload that
     * contains neither this nor MENUBACK is parsed as a move delta.
     */
    private static final String SINGLECLICK ="2003";
    private static final String MENUBACK="2004";

    /**
     * Set by the constructor itself, so the most recently constructed listener is the one
     * getInstance returns.
     */
    private static DmrRemoteListener mDmrRemoteListener=null;
    private Context mContext;


    public static final String KEY_STROKE_ACTION = "com.x.tv.voice.cworldcontroller";
    public static final String KEY_CODE_ACTION = "keycodenumber";
    /**
     * Counts moves that reach the top or bottom edge; every second such move sends one scroll and
     * resets it to 0. Up and down share the counter, so one top hit followed by one bottom hit
     * also sends a scroll.
     */
    private int scrollCount=0;

    /**
     * Wall-clock time of the last move payload, written before the move is queued.
     */
    public static long mLastMoveTime = 0;
    private int mScreenW=0;
    private int mScreenH=0;

    /**
     * Cursor position in screen pixels after the last finished move, clamped to 0..mScreenW and
     * 0..mScreenH; moves write it on the executor thread, while clicks read it from the caller's
     * thread.
     */
    private int last_x=0;
    private int last_y=0;
    
	/**
	 * A single thread, so move deltas run one at a time in arrival order and each starts from the
	 * position the previous one left.
	 */
	ExecutorService singleThreadExecutor ;
	
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * listener, and that thread must have called Looper.prepare.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case HIDE_CURSOR: {
                    cmdHideCursor();
                    break;
                }
                default:
                    break;
            }
        }
    };
    public DmrRemoteListener(Context context) {
        mContext = context;
        mDmrRemoteListener = this;
        // Screen size is read once here, so later changes to the Singleton's values are not seen.
        mScreenW = Singleton.getInstance().m_nScreenW;
        mScreenH = Singleton.getInstance().m_nScreenH;
		last_x = mScreenW/2;
		last_y = mScreenH/2;
		singleThreadExecutor = Executors.newSingleThreadExecutor();
    }
    
    /**
     * Double-checked lock on Singleton.class; the context passed to any call after the first is
     * ignored.
     */
    public static DmrRemoteListener getInstance(Context context){
        if(mDmrRemoteListener==null){
            synchronized (Singleton.class){
                if(mDmrRemoteListener==null){
                    // the constructor registers itself as the instance
                    new DmrRemoteListener(context);
                }
            }
        }
        return mDmrRemoteListener;
    }
    @Override
    public boolean OnKey(int key) {        
        return false;
    }

    @Override
    public boolean OnMessage(List<String> msg) {
        // Integer.valueOf throws on a non-numeric first element; any other message type is
        // ignored, and the result is always false.
        if (Integer.valueOf(msg.get(0)) == MediaBarConstantDefine.MSG_DMC_SET_REMOTE_TYPE) { //Mouse
            if(msg.get(1).contains(SINGLECLICK)){
                if (getCursorStat()==false){
                    cmdShowCursor();
                }
				// Taps where the cursor last stopped, not at any position in the payload.
				VirtualMouseClick(last_x,last_y);
            }else if(msg.get(1).contains(MENUBACK)){
                simulateKeystroke(KeyEvent.KEYCODE_BACK);
            }else{
                if (getCursorStat()==false){
                    cmdShowCursor();
                }
				mLastMoveTime = new Date().getTime(); 
				// For example "15:-8" gives deltaX 15 and deltaY -8; a payload without a colon
				// throws ArrayIndexOutOfBoundsException.
				String[] parts = msg.get(1).split(":"); 
				simulateMouseTouch(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]));
            }
        }
        return false;
    }

    private void  simulateKeystroke(final int KeyCode){

        // Instrumentation's synchronous injection blocks until the event is handled and refuses to
        // run on the main thread, hence a fresh thread.
        new Thread(new Runnable() {
            @Override

            public void run() {
                try{
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyCode);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();

    }
    private void simulateMouseTouch(final int deltaX, final int deltaY){
		singleThreadExecutor.execute(new Runnable() {

			@Override
			public void run() {

				
				int new_x = last_x+deltaX;
				int new_y = last_y+deltaY;
				
				// Clamps x to 0..mScreenW inclusive; for example last_x 100 with deltaX -150 gives
				// -50, stored as 0.
				if(new_x>mScreenW)
					new_x=mScreenW;
				else if(new_x<0)
					new_x=0;
				// Reaching the edge counts even when the delta is 0. For example, with mScreenH
				// 1080 and last_y 1070, deltaY 20 gives 1090, which is clamped to 1080 with
				// scrollCount 1; a second such move sends scrollDown.
				if(new_y>=mScreenH){//scroll down
					new_y=mScreenH;
					scrollCount++;
					if(scrollCount>1){
						scrollCount=0;
						scrollDown();
					}
				}
				else if(new_y<=0){//scroll up
					new_y=0;
					scrollCount++;
					if(scrollCount>1){
						scrollCount=0;
						scrollUp();
					}
				}
				 
				// Moves one pixel per axis per step, diagonally until one axis arrives and then
				// straight along the other. Each axis moves toward its target, so the loop ends;
				// from (0,0) to (3,1) it updates (1,1), (2,1) and (3,1).
				int ix = last_x;
				int iy = last_y;

				// move the cursor step by step to the new position
				while(ix!=new_x || iy!=new_y){
					if(new_x>ix)
						ix++;
					else if(new_x<ix)
						ix--;
					if(new_y>iy)
						iy++;
					else if(new_y<iy)
						iy--;
					Singleton.getInstance().m_CurService.Update(ix, iy, true);
				}
				
				startTimer();
				// Stored only after the walk, so a click that arrives mid-walk taps at the
				// previous position.
				last_x = new_x;
				last_y = new_y;
			}
		});
    }

    private void simulateMouseClick(int screenX, int screenY) {
        sendBroadcastToMain(SIMCLICK,screenX,screenY);
    }

    /**
     * Injects a down and an up with the same timestamp at (x, y), then shows circle frames 1 to 3
     * at 100 ms apart and re-arms the hide timer; any exception silently ends the thread.
     */
    public void VirtualMouseClick(final int x, final int y){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long time = SystemClock.uptimeMillis();
                    MotionEvent me = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
                    MotionEvent me1 = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0);
                    Instrumentation inst = new Instrumentation();
                    inst.sendPointerSync(me);
                    inst.sendPointerSync(me1);
					for(int i=1;i<4;i++){
                    	setCircleShowCount(i);
						Singleton.getInstance().m_CurService.Update(x, y, true);
						Thread.sleep(100);
					}
					Singleton.getInstance().m_CurService.Update(x, y, true);
					startTimer();
                } catch (Exception e) {

                }
            }
        }).start();
    }


    @Override
    public boolean OnSetAVTransportURI(String url) {
        return false;
    }

    @Override
    public boolean OnSetPlayMode(String playmode) {
        return false;
    }

    @Override
    public AVTransportInfo OnPlay() {
        return null;
    }

    @Override
    public boolean OnPause() {
        return false;
    }

    @Override
    public boolean OnNext(AVTransportInfo mediainfo) {
        return false;
    }

    @Override
    public boolean OnPrevious(AVTransportInfo mediainfo) {
        return false;
    }

    @Override
    public boolean OnStop() {
        return false;
    }

    @Override
    public boolean OnSetVolume(int volume) {
        return false;
    }

    @Override
    public boolean OnSeek(int time) {
        return false;
    }
    private void scrollDown(){
        sendBroadcastToMain(SCROLLDOWN,0,0);
    }
    private void scrollUp(){
        sendBroadcastToMain(SCROLLUP,0,0);
    }
    /**
     * With no cursor service nothing is shown and no hide timer starts.
     */
    private void  cmdShowCursor(){
        if (Singleton.getInstance().m_CurService!=null){
            Singleton.getInstance().m_CurService.ShowCursor(true);
            startTimer();
        }
    }
    private void  cmdHideCursor(){
        if (Singleton.getInstance().m_CurService!=null){
            Singleton.getInstance().m_CurService.ShowCursor(false);
            stopTimer();
        }
    }
	private void  setCircleShowCount(int mCircleShowCount){
        if (Singleton.getInstance().m_CurService!=null){
            Singleton.getInstance().m_CurService.setCircleView(mCircleShowCount);
        }
    }
    /**
     * Removing pending messages first keeps at most one hide message queued, so each call restarts
     * the full 6000 ms delay.
     */
    private void startTimer(){
        mHandler.removeMessages(HIDE_CURSOR);
        Message msg=Message.obtain();
        msg.what=HIDE_CURSOR;
        mHandler.sendMessageDelayed(msg,6000);
    }
    private void stopTimer(){
        mHandler.removeMessages(HIDE_CURSOR);
    }
    /**
     * Reports false when there is no cursor service, so OnMessage then calls cmdShowCursor, which
     * does nothing.
     */
    private boolean getCursorStat(){
        if (Singleton.getInstance().m_CurService!=null){
            return Singleton.getInstance().m_CurService.isCursorShow();
        }
        return false;
    }
	/* (non-Javadoc)
	 * @see com.valdalor.browser.dmr.DmrListener#dmrPause(boolean)
	 */
	@Override
	public void dmrPause(boolean paused) {
	}
	/* (non-Javadoc)
	 * @see com.valdalor.browser.dmr.DmrListener#dmrSeekTo(int)
	 */
	@Override
	public void dmrSeekTo(int times) {}
	/* (non-Javadoc)
	 * @see com.valdalor.browser.dmr.DmrListener#dmrStop(boolean)
	 */
	@Override
	public void dmrStop(boolean isExceptionExit) {}
	/* (non-Javadoc)
	 * @see com.valdalor.browser.dmr.DmrListener#dmrOnStart()
	 */
	@Override
	public void dmrOnStart() {}
	/* (non-Javadoc)
	 * @see com.valdalor.browser.dmr.DmrListener#dmrOnUpdatePosition(int)
	 */
	@Override
	public void dmrOnUpdatePosition(int position) {}
	/* (non-Javadoc)
	 * @see com.valdalor.browser.dmr.DmrListener#dmrOnUpdateDuration(int)
	 */
	@Override
	public void dmrOnUpdateDuration(int duration) {}
	/**
	 * Nothing is sent without a context; scroll broadcasts carry 0 for x and y, and every
	 * broadcast also carries the sender's package name.
	 */
	private void sendBroadcastToMain(int type,int x,int y) {
		if(mContext!=null){
			Intent it = new Intent();
			it.setAction(DlnaRender.REMOTE_MOUSE_ACTION);
			it.putExtra(DlnaRender.REMOTE_MOUSE_ACTION_TYPE, type);
			it.putExtra(DlnaRender.REMOTE_MOUSE_EXTRAINFO_X, x);
			it.putExtra(DlnaRender.REMOTE_MOUSE_EXTRAINFO_Y, y);
			it.putExtra("pkgname", mContext.getPackageName());
				
			mContext.sendBroadcast(it);
		}
	}
}
