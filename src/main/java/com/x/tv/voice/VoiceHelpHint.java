/*
 * Shows a full-width floating system-alert window along the bottom of the screen with a
 * voice-control hint: an animated robot image, a microphone hint and five command hint entries.
 * showHelpHint rebuilds the view if needed, picks the hint texts from the full-screen HTML5 video
 * and local media state, adds the window and starts this Runnable on a new thread. That thread
 * posts a CHANG_IMAGE message every 200 ms to myHandler, which draws the robot frame for the
 * status chosen by setVoiceStatus plus the breathing or waiting animation. destoryHelpHint
 * animates the selected entry and then posts DESTROY_WINDOW, while destroyHelpHintRightNow removes
 * the window at once; both clear mRunFlag, which ends the loop.
 */
package com.x.tv.voice;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.x.tv.R;

/**
 * 语音控制提示界面显示
 *
 */
public class VoiceHelpHint implements Runnable{

	/**
	 * Package passed to getIdentifier when robot and waiting drawables are looked up by name in
	 * myHandler.
	 */
	private static String PACKAGE_NAME = "com.x.tv";

	/**主layout布局*/
	private View mVoiceHelpHint;
	/**机器人text*/
	private TextView mRobotTextView;
	/**麦克风提示text*/
	private TextView mMicroTextView;
	/**红黄蓝绿*/
	private ImageView mImageThreadRed;
	/**正在帮您操作*/
	private ImageView mImageHandleWaitting;
	/**打开链接*/
    private TextView mOpenLink;
    /**拨打电话*/
    private TextView mOpenNumber;
    /**前进后退*/
    private TextView mOpenWeb;
    /**百度搜索*/
    private TextView mSearch;
    /**更多功能和帮助*/
    private TextView mMoreFunction;
    
    /**机器人图片*/
    private ImageView mImageRobot;
	/**线程休眠时间*/
	private final int SLEEP_TIME = 200;
	/**改变图片*/
	private final int CHANG_IMAGE = 1000;
	/**
	 * Message codes for myHandler; CHANG_IMAGE, DESTROY_WINDOW and CHANG_ROBOTTXT must stay
	 * distinct because handleMessage switches on them.
	 */
	private final int DESTROY_WINDOW = 1001;
	private final int CHANG_ROBOTTXT = 1002;
    /**当前震动的索引(默认 -1)*/
    private int mShakeIndex;
	
	/**语音控制的主界面*/
	private WindowManager mWm;
	/**本类的上下文*/
	private Context mContext;
	
	/**
	 * Loop condition for run(); set true just before each thread start and cleared when the window
	 * is removed.
	 */
	private boolean mRunFlag = false;
    /**机器人图片的索引*/
    private int mRobotImageIndex = 0;
    /**对应状态下robot图片名称*/
    private String mRobotImageName;
    
    /**等待动画图片的索引*/
    private int mMocroWaittingImageIndex = 0;
    /**当前的状态*/
    private int mVoiceStatus = 100;

    /**当前状态下，robot图片最大的索引*/
    private int mRobotImageMaxIndex = 0;
    
    /**
     * Each breathing frame animates alpha from start to stop, and both then grow by 0.2, giving
     * 0.0→0.2, 0.2→0.4 and so on until the handler wraps them.
     */
    private float mBreathStartAlpha = 0.0f;
    private float mBreathStopAlpha = 0.2f;
    /**
     * Set once frame 0 has been drawn after a status change, so the first frame of each new status
     * is always index 0.
     */
    private boolean mShowZeroFlag = false;

    /**
     * Guards both destroy methods so each acts once per show; reset only when showHelpHint starts
     * a new animation thread.
     */
    private boolean mDestroyFlag = false;
    /**
     * 构造函数中，初始化成员变量
     * @param context 当前的上下文
     */
	public VoiceHelpHint(Context context){
		// With a null context no view is built and every field stays null.
		if(context!=null){
			// The application context is not tied to an activity, which suits a system-alert
			// window.
			this.mContext = context.getApplicationContext();
			
			// Because both fields hold the same context here, showHelpHint rebuilds the view only
			// when mVoiceHelpHint is null.
			currentContext = this.mContext;
			initView();
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		mVoiceHelpHint = LayoutInflater.from(mContext).inflate(R.layout.voice_help_hint, null);
		
		// Hands the freshly inflated view to the recognition listener; showHelpHint repeats this
		// after a possible rebuild.
		CworldController.cworldRecognitionListener.setVoiceHintKeyEvent(mVoiceHelpHint);
		
		mRobotTextView = (TextView) mVoiceHelpHint.findViewById(R.id.robotTextView);
		mMicroTextView = (TextView) mVoiceHelpHint.findViewById(R.id.helpHintMicro);
		mImageThreadRed = (ImageView)mVoiceHelpHint.findViewById(R.id.imageBreathRed);
		mImageHandleWaitting = (ImageView)mVoiceHelpHint.findViewById(R.id.imageHandleWaitting);
        mOpenLink = (TextView) mVoiceHelpHint.findViewById(R.id.openLink);
        mOpenNumber = (TextView) mVoiceHelpHint.findViewById(R.id.openNumber);
        mOpenWeb = (TextView) mVoiceHelpHint.findViewById(R.id.openWeb);
        mSearch = (TextView) mVoiceHelpHint.findViewById(R.id.search);
        mMoreFunction = (TextView) mVoiceHelpHint.findViewById(R.id.moreFunction);
        mImageRobot = (ImageView) mVoiceHelpHint.findViewById(R.id.imageRobot);
        
        // Default microphone text; in phone-control mode both texts are overridden, and the robot
        // text arrives later through myHandler.
        setMicroTextId(R.string.cworld_help_hint_micro);
        if(CworldController.PHONEVOICECONTROL)
        {
        	setMicroTextId(R.string.cworld_help_hint_phone);
        	
        	setRobotTextId(R.string.cworld_robot_speak_phone);
        }
	}

	private void clearAll() {
	}
	
	private  Context currentContext;
	
	public void showHelpHint(){
		// Rebuild path: clear the robot image, detach any old view while ignoring removal errors,
		// then inflate again.
		if(currentContext!=mContext || mVoiceHelpHint==null){
			if(mImageRobot!=null){
				mImageRobot.setImageBitmap(null);
			}
			if(mWm!=null && mVoiceHelpHint!=null){
				if(mVoiceHelpHint.getParent()!=null){
					try{
						mWm.removeView(mVoiceHelpHint);
					}catch (Exception e) {
					}
				}
			}
			mVoiceHelpHint = null;
			mContext = currentContext;
			initView();
		}
		
		if(mWm!=null)
		{
			mWm = null;
		}
		
		// A fresh WindowManager is taken from currentContext on every show.
		mWm = (WindowManager) currentContext.getSystemService(android.content.Context.WINDOW_SERVICE);
		Display display = mWm.getDefaultDisplay();
		// Height is the sum of four dimension values plus 30 px; with 40, 10, 30 and 60 that is
		// 170, and with a 720 px display y becomes 550, pinning the window to the bottom edge.
		int h = (int)(mContext.getResources().getDimension(R.dimen.robot_text_height)+mContext.getResources().getDimension(R.dimen.linearlayout_padding_top)+mContext.getResources().getDimension(R.dimen.micro_text_height)+mContext.getResources().getDimension(R.dimen.micro_height))+30;
		int w = display.getWidth();
		
		WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
		mParams.width = w; // 窗口的宽度
		mParams.height = h;// 窗口高度
		
		mParams.format = PixelFormat.RGBA_8888;
        
		// 设置浮动窗口的类型
		mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// 依照左上角定位
		mParams.x = 0;
		mParams.y = display.getHeight()-h;
		mVoiceHelpHint.setFocusable(true);
		mVoiceHelpHint.setFocusableInTouchMode(true);
		// 6 means the default hint set. When full-screen HTML5 video is on, 6 still reaches
		// setHTML5VideoFullHint, which then shows video texts; otherwise the local media state
		// decides.
		int flag = 6;
		if(CworldController.mFullHTML5VideoFlag==false)
		{
			if(CworldController.getInstance()!=null)
			{
				flag = CworldController.getInstance().isLocalMediaActive();
				
				if(flag !=6)
				{
					setHTML5VideoFullHint(flag);
				}else{
					setHTML5VideoFullHint(6);
				}
				
			}else{
				setHTML5VideoFullHint(6);
			}
			
		}else{
			setHTML5VideoFullHint(flag);
		}
		
		CworldController.cworldRecognitionListener.setVoiceHintKeyEvent(mVoiceHelpHint);
		// Stays true unless addView failed in a way that must not start another animation thread.
		boolean flatOk = true;
		try
		{
			mWm.addView(mVoiceHelpHint, mParams);
			
			// In remote-control mode the robot text is reset directly, and phone control then
			// posts its own texts.
			if(CworldController.mControllerType == CworldController.CONTROLLER_TYPE.REMOTE_CONTROL)
			{
				mRobotTextView.setText(R.string.cworld_robot_speak);
				
				if(CworldController.PHONEVOICECONTROL)
				{
					setMicroTextId(R.string.cworld_help_hint_phone);
		        	
		        	setRobotTextId(R.string.cworld_robot_speak_phone);
				}
			}
			
		}
		catch(Exception e)
		{
			// A failed addView blocks the thread start when no window is attached, or while a thread
			// is already running and no destroy is pending.
			if(mVoiceHelpHint.getParent()==null || (this.mRunFlag && this.mDestroyFlag==false))
    		{
    			flatOk = false;
    		}
		}
		
		//正在运行时添加失败则不再启动线程
		
		if(flatOk)
		{
			// Order matters: clear the destroy guard, reset status and frame, and set mRunFlag
			// before start so the new loop does not exit at once.
			mDestroyFlag = false;
			//启动等待线程
			this.setVoiceStatus(400);
			this.mRunFlag = true;
			this.setShakeIndex(-1);
			new Thread(this).start();
		}
		
	}
	
	/**
	 * Stores the status and restarts the robot frame at 0. Statuses 100 and 200–217 change nothing
	 * else, 400 uses frames 0–8, 401 uses 0–9 with the breathing image, 402 uses 0–7 with the
	 * waiting image, and 403 only hides both indicators.
	 */
	public void setVoiceStatus(int status)
    {
    	this.mVoiceStatus = status;
    	this.mShowZeroFlag = false;
    	this.mRobotImageIndex = 0;
    	if(mVoiceHelpHint==null)return;
    	switch(mVoiceStatus)
    	{
    	case 200:
    	case 201:
    	case 202:
    	case 203:
    	case 204:
    	case 205:
    	case 206:
    	case 207:
    	case 208:
    	case 209:
    	case 210:
    	case 211:
    	case 212:
    	case 213:
    	case 214:
    	case 215:
    	case 216:
    	case 217:
    	case 100:
    		
    		break;
    	case 400:
    		this.mRobotImageName = "cworld_normal_";
    		this.mRobotImageMaxIndex = 8;
    		mImageThreadRed.setVisibility(View.GONE);
    		mImageHandleWaitting.setVisibility(View.GONE);
    		break;
    	case 401:
    		this.mRobotImageName = "cworld_listen_";
    		this.mRobotImageMaxIndex = 9;
    		
    		mImageHandleWaitting.setVisibility(View.GONE);
    		mImageThreadRed.setVisibility(View.VISIBLE);
    		mImageThreadRed.setAlpha(255);
    		this.mBreathStartAlpha = 0.0F;
    		this.mBreathStopAlpha = 0.2F;
    		break;
    	case 402:
    		this.mRobotImageName = "cworld_search_";
    		this.mMocroWaittingImageIndex = 0;
    		this.mRobotImageMaxIndex = 7;
    		
    		mImageThreadRed.setVisibility(View.GONE);
    		mImageThreadRed.setAlpha(0);
    		mImageHandleWaitting.setVisibility(View.VISIBLE);
    		break;
    	case 403:
    		
    		mImageThreadRed.setVisibility(View.GONE);
    		mImageHandleWaitting.setVisibility(View.GONE);
    		break;
    	}
    }
	
	/**
	 * Applied at once on the calling thread, unlike the robot text.
	 */
	public void setMicroTextId(int id)
	{
		 if(mMicroTextView!=null && this.mContext!=null)
		 {
			 mMicroTextView.setText(this.mContext.getString(id));
		 }
	}
	
	/**
	 * Posted through myHandler, so the text view is updated on the thread whose looper the handler
	 * was created with.
	 */
	public void setRobotTextString(String str)
	{
		 
		 Message msgMessage = new Message();
		 msgMessage.what = this.CHANG_ROBOTTXT;
		 msgMessage.obj = str;
		 myHandler.sendMessage(msgMessage);
	}
	
	public void setRobotTextId(int id)
	{
		 Message msgMessage = new Message();
		 msgMessage.what = this.CHANG_ROBOTTXT;
		 msgMessage.obj = mContext.getString(id);
		 myHandler.sendMessage(msgMessage);
	}
    
    /**
     * 0–4 select the hint entry that destoryHelpHint animates; -1 or any other value skips the
     * animation.
     */
    public void  setShakeIndex(int index) {
		this.mShakeIndex = index;
	}
    
    /**
     * 6 shows the default entries, or video controls when full-screen HTML5 video is on; 2 and 3
     * show picture variants; any other value shows video controls.
     */
    private void setHTML5VideoFullHint(int flag)
    {
    	if(mVoiceHelpHint==null)return;
    	switch(flag)
    	{
    	case 6: //恢复默认值
    		if( CworldController.mFullHTML5VideoFlag == false )
    		{
    			//判断当前是否用了 全屏
    			mOpenLink.setText(R.string.cworld_help_open_link);
    	        mOpenNumber.setText(R.string.cworld_help_open_number);
    	        mOpenWeb.setText(R.string.cworld_help_open_web);
    	        mSearch.setText(R.string.cworld_help_search);
    	        if(CworldController.topShowFlag != 300)
    	        {
    	        	// topShowFlag 300 keeps the more-functions text; any other value offers
    	        	// returning to the main screen.
    	        	mMoreFunction.setText(R.string.voice_system_return_main);
    	        }else{
    	        	mMoreFunction.setText(R.string.cworld_help_more_function);
    	        }
    	        
    		}else{
    			mOpenLink.setText(R.string.videopause);
    	        mOpenNumber.setText(R.string.videoplay);
    	        mOpenWeb.setText(R.string.videoseek);
    	        mSearch.setText(R.string.videolocate);
    	        mMoreFunction.setText(R.string.videoexit);
    		}
            
    		break;
    	case 2:
    		mOpenLink.setText(R.string.videopause);
	        mOpenNumber.setText(R.string.videoplay);
	        mOpenWeb.setText(R.string.image_alert_info1);
	        mSearch.setText(R.string.image_alert_info2);
	        mMoreFunction.setText(R.string.videoexit);
    		break;
    	case 3:
    		mOpenLink.setText(R.string.videopause);
	        mOpenNumber.setText(R.string.videoplay);
	        mOpenWeb.setText(R.string.image_alert_info3);
	        mSearch.setText(R.string.image_alert_info2);
	        mMoreFunction.setText(R.string.videoexit);
    		break;
    	default:
    		mOpenLink.setText(R.string.videopause);
	        mOpenNumber.setText(R.string.videoplay);
	        mOpenWeb.setText(R.string.videoseek);
	        mSearch.setText(R.string.videolocate);
	        mMoreFunction.setText(R.string.videoexit);
    		break;
    	}
    }
    
    private void setMenuHint(boolean remove_send)
    {
    }
    
    /**
     * 对当前选中的提示项做上移动画，结束后销毁浮动窗体
     */
    private void setHelpHintShake()
    {
    	// With no view nothing is posted, and since mDestroyFlag is already set, later destroy
    	// calls do nothing until the next show.
    	if(mVoiceHelpHint!=null)
    	{
            TextView desView = null;
            
            switch(this.mShakeIndex)
            {
            case 0: //打开链接
            	desView = this.mOpenLink;break;
            case 1:
            	desView = this.mOpenNumber;break;
            case 2:
        		desView = this.mOpenWeb;break;
            case 3:
            	desView = this.mSearch;break;
            case 4:
            	desView = this.mMoreFunction;break;
            }
            if(desView!=null){
            	// Moves the entry 50 px up over 300 ms; its end triggers the window removal.
            	TranslateAnimation tbUpAnimation =  new TranslateAnimation(0.0f,0.0f,0.0F,-50.0F);
        		tbUpAnimation.setDuration(300);
        		desView.startAnimation(tbUpAnimation);
        		tbUpAnimation.setAnimationListener(new Animation.AnimationListener() {
        			
        			@Override
        			public void onAnimationStart(Animation animation) {
        			}
        			
        			@Override
        			public void onAnimationRepeat(Animation animation) {
        			}
        			
        			@Override
        			public void onAnimationEnd(Animation animation) {
        				myHandler.sendEmptyMessage(DESTROY_WINDOW);
        			}
        		});
            }else{
            	myHandler.sendEmptyMessage(this.DESTROY_WINDOW);
            }
    	}
    }
    
    @Override
	public void run() {
    	// Each pass posts a frame, sleeps 200 ms and advances the index, wrapping past the
    	// maximum; with maximum 8 that is nine frames, about 1.8 s per cycle.
    	while(this.mRunFlag)
    	{
    		myHandler.sendEmptyMessage(this.CHANG_IMAGE);
    		
			try
			{
				Thread.sleep(SLEEP_TIME);
			}catch(Exception e){}
    		
			this.mRobotImageIndex++;
    		if(this.mRobotImageIndex>this.mRobotImageMaxIndex)
    		{
    			this.mRobotImageIndex = 0;
    		}
    	}
	}

    private Handler myHandler  = new Handler() {
         public void handleMessage(Message msg) { 
         	super.handleMessage(msg);
         	if(mVoiceHelpHint==null)return;
         	switch (msg.what) {  
         		case CHANG_IMAGE:	//改变机器人的图片
         			mRobotTextView.setBackgroundResource(R.drawable.cworld_robot_text_background);
         			mRobotTextView.setText(mRobotTextView.getText().toString());
         			// If the loop advanced the index before frame 0 was drawn for the new status,
         			// it is pulled back to 0.
         			if(mShowZeroFlag==false && mRobotImageIndex>0)
         			{
         				mRobotImageIndex = 0;
         			}
         			if(mRobotImageIndex == 0)
         			{
         				mShowZeroFlag = true;
         			}
         			// For example "cworld_listen_3"; getIdentifier returns 0 when no drawable has
         			// that name.
         			String imageName = mRobotImageName+mRobotImageIndex;
         			int robotImageID = mContext.getResources().getIdentifier(imageName, "drawable", PACKAGE_NAME);
         			mImageRobot.setImageResource(robotImageID);
         			//判断基本的语音状态，如果是识别中，出现呼吸灯效果
         			if(mVoiceStatus==401)
         			{
         				// Start values run 0.0, 0.2, 0.4, 0.6 and 0.8; once start reaches 1.0,
         				// which is above 0.8, both reset, so one cycle is five 200 ms steps.
         				if(mBreathStartAlpha>0.8)
         				{
         					mBreathStartAlpha = 0.0f;
         					mBreathStopAlpha = 0.2f;
         				}
         			    AlphaAnimation alpah_animation = new AlphaAnimation(mBreathStartAlpha, mBreathStopAlpha);
         			    alpah_animation.setDuration(200);
         			    alpah_animation.setFillEnabled(true);
         			    alpah_animation.setFillAfter(true);
         			    mImageThreadRed.clearAnimation();
         			    mImageThreadRed.startAnimation(alpah_animation);
         			    mBreathStartAlpha += 0.2f;
         			    mBreathStopAlpha += 0.2f;
         			}
         			
         			if(mVoiceStatus==402)
         			{
         				// Waiting frames run 0–35 and then wrap to 0.
         				String mirco_image_name = "cworld_waitting_"+mMocroWaittingImageIndex;
       				    int micro_image_id = mContext.getResources().getIdentifier(mirco_image_name, "drawable", PACKAGE_NAME);
       				    mImageHandleWaitting.setImageResource(micro_image_id);
       				    
       				    mMocroWaittingImageIndex++;
       				    if(mMocroWaittingImageIndex>35)
       				    {
       				    	mMocroWaittingImageIndex = 0;
       				    }
         			}
         			break;
         		case CHANG_ROBOTTXT:	
         			if(mRobotTextView!=null && msg.obj!=null)
         			{
         				try{
         					String des_str = msg.obj.toString();
         					mRobotTextView.setText(des_str);
         				}catch(Exception e)
         				{
         					
         				}
         				
         			}
         			break;
         		case DESTROY_WINDOW:
         			// Acts only while the window is attached: it restores the default robot text,
         			// removes the window and stops the frame loop.
         			if(mVoiceHelpHint.getParent()!=null)
         			{
         				try{
         					mRobotTextView.setText(R.string.cworld_robot_speak);
         					mWm.removeView(mVoiceHelpHint);
         				}catch(Exception e){}
         				clearAll();
         				mRunFlag = false;
         			}
         			break;
         	}
         } 
    };

    public void destoryHelpHint()
    {
    	if(this.mDestroyFlag==false)
    	{
    		this.mDestroyFlag = true;
    		setHelpHintShake();
    	}
    }
    
    //立即销毁浮动窗体
    public void destroyHelpHintRightNow()
    {
    	// Removes without animation; if the view is not attached, only the destroy guard is set.
    	if(this.mDestroyFlag==false)
    	{
    		this.mDestroyFlag = true;
    		if(mVoiceHelpHint!=null)
    		{
    			if(mVoiceHelpHint.getParent()!=null)
    			{
    				try{
    					mWm.removeView(mVoiceHelpHint);
    				}catch(Exception e){}
    				mRobotTextView.setText(R.string.cworld_robot_speak);
    				mRunFlag = false;
    				clearAll();
    			}
    		}
    	}
    }
    
    public boolean isShowing()
    {
  	  // Showing means the view currently has a parent, that is, it is attached to the window
  	  // manager.
  	  if(mVoiceHelpHint==null)return false;
  	  if(mVoiceHelpHint.getParent()!=null)
  	  {
  		  return true;
  	  }else{
  		  return false;
  	  }
    }
}
