package com.x.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.pelrefen.player.media.aidl.IDmrCallback;
import com.valdalor.browser.dmr.DmrListener;
import com.valdalor.browser.dmr.DmrService;

import org.cybergarage.upnp.std.av.renderer.AVTransportInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The TV's side for video in tests and runs: its decoder plays the sources declared here (any
 * local file descriptor is the source "local file"), every video is 1280x720, its compositor
 * creates, sizes and destroys the players' surfaces, and binding DmrService reaches one service,
 * where a Renderer hears what the players report and cast sends the caster's commands.
 */
public final class VideoHost {
	public static final String LOCAL_FILE = "local file";

	private VideoHost() {
	}

	/** Declares a source that the decoder can play, lasting durationMs. */
	public static void declare(String source, int durationMs) {
		// Every file-descriptor data source, whatever its offset, maps to the single key
		// LOCAL_FILE, so declaring LOCAL_FILE covers all of them.
		DataSource.setFileDescriptorTransform((fd, offset) -> LOCAL_FILE);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// The shadow keeps the size in private fields, so they are set by reflection; every
			// player created afterwards reports 1280x720.
			ReflectionHelpers.setField(shadow, "videoWidth", 1280);
			ReflectionHelpers.setField(shadow, "videoHeight", 720);
		});
	}

	/** The service that binding DmrService reaches; it is not started, so no renderer runs. */
	public static DmrService dmrService() {
		Application app = RuntimeEnvironment.getApplication();
		// get() returns the instance without running its lifecycle. onBind then yields the binder
		// that the shadow application hands back to any bindService call for DmrService's
		// component.
		DmrService service = Robolectric.buildService(DmrService.class).get();
		IBinder binder = service.onBind(new Intent(app, DmrService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DmrService.class), binder);
		return service;
	}

	/** The renderer's side of the bridge: what the players report through DmrService. */
	public static class Renderer extends DmrListener {
		/**
		 * Each call the players make is appended in order, e.g. "seekTo 5000", "pause true" or
		 * "duration 60000", for tests to compare.
		 */
		public final List<String> heard = new ArrayList<String>();

		public boolean OnSeek(int time) { return false; }
		public boolean OnMessage(List<String> messages) { return false; }
		public boolean OnKey(int key) { return false; }
		public boolean OnNext(AVTransportInfo mediaInfo) { return false; }
		public boolean OnPause() { return false; }
		public AVTransportInfo OnPlay() { return null; }
		public boolean OnPrevious(AVTransportInfo mediaInfo) { return false; }
		public boolean OnSetAVTransportURI(String szUri) { return false; }
		public boolean OnSetPlayMode(String szMode) { return false; }
		public boolean OnSetVolume(int value) { return false; }
		public boolean OnStop() { return false; }
		public void dmrSeekTo(int time) { heard.add("seekTo " + time); }
		public void dmrPause(boolean paused) { heard.add("pause " + paused); }
		public void dmrStop(boolean abnormalExit) { heard.add("stop " + abnormalExit); }
		public void dmrOnStart() { heard.add("start"); }
		public void dmrOnUpdatePosition(int time) { heard.add("position " + time); }
		public void dmrOnUpdateDuration(int duration) { heard.add("duration " + duration); }
	}

	public interface Command {
		void send(IDmrCallback player) throws RemoteException;
	}

	/** The caster's command, as DmrService hands it to the players registered with it. */
	public static void cast(DmrService service, Command command) throws RemoteException {
		RemoteCallbackList<IDmrCallback> players = service.getCallBacks();
		// beginBroadcast and finishBroadcast must pair, since RemoteCallbackList refuses a new
		// broadcast while one is open; the finally keeps the pair even if a command throws. With
		// no players registered, n is 0 and nothing is sent.
		int n = players.beginBroadcast();
		try {
			for (int i = 0; i < n; i++)
				command.send(players.getBroadcastItem(i));
		} finally {
			players.finishBroadcast();
		}
		Remote.idle();
	}

	/** The first SurfaceView under root, or null. */
	public static SurfaceView surface(View root) {
		// Searches depth first, children in index order, and returns the first SurfaceView met.
		if (root instanceof SurfaceView)
			return (SurfaceView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				SurfaceView found = surface(((ViewGroup) root).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** The compositor creates the surface of view, and destroys it when view leaves its window. */
	public static void create(SurfaceView view) {
		final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// The callbacks are copied to an array first, so a callback that adds or removes callbacks
		// during surfaceCreated does not disturb the loop.
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
			callback.surfaceCreated(holder);
		// Destruction is tied to detaching: the listener fires surfaceDestroyed on every callback
		// registered at that moment. Attaching again does nothing.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
			}

			public void onViewDetachedFromWindow(View v) {
				for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
					callback.surfaceDestroyed(holder);
			}
		});
	}

	/** The compositor shows the video surface under root, if there is one: created, then sized. */
	public static void composite(View root) {
		SurfaceView view = surface(root);
		if (view == null)
			return;
		// Creating comes before sizing, with Remote.idle after each, so the two events are handled
		// in separate passes and never out of order.
		create(view);
		Remote.idle();
		resize(view);
		Remote.idle();
	}

	/** The compositor gives the surface the video's size, as it does after setFixedSize. */
	public static void resize(SurfaceView view) {
		shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
	}
}
