/*
 * Embeds Android WebViews for native code. The static C3Browser_* entry points wrap each request
 * in a Message and post it to C3WebViewMessageHandler. Its handleMessage runs the matching
 * NativeCall_* method on the handler's thread, and those methods create, move, show, reload,
 * capture and destroy WebViews inside one FrameLayout added to the parent layout. Each browser is
 * keyed by an integer handle in CWebViewManager, which holds its WebView, spinner, optional NavBar
 * and captured bitmap. Page events go back to native through NotifyJSListener, BrowserDestroy and
 * OnCapScreen, called directly or queued on an IC3ThreadQueque when one was supplied. WebViewInit
 * must run first, because every C3Browser_* call that posts a message returns early while
 * gWebViewInstance is null.
 */
package com.c3.browser;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class C3JniWebView
{
//<editor-fold desc="Attribute Define">
	private Context                  mContext            = null;
	/**
	 * Container for every browser's WebView, spinner and NavBar. NativeCall_BrowserCreate creates
	 * it when the first browser appears, and Shutdown or WebViewDestroy detaches it from
	 * mParentFrameLayout.
	 */
	private FrameLayout mFrameLayout = null;
	private FrameLayout mParentFrameLayout = null;
	/**
	 * Static so the static NavBar class can reach it from its click listeners. It is null before
	 * WebViewInit and after shutdown, and every NativeCall_* method checks for that before doing
	 * anything.
	 */
	private static CWebViewManager mWebViewManager      = null;

	private C3WebViewMessageHandler  mWebViewMessageHandler = null;

	/**
	 * Single-Uri callback stored by the openFileChooser overloads; onActivityResult answers it and
	 * then clears it.
	 */
	private ValueCallback<Uri>       mUploadMessage = null;
	/**
	 * Uri-array callback stored by onShowFileChooser; onActivityResultAboveL answers it and then
	 * clears it.
	 */
	private ValueCallback<Uri[]>     mUploadCallbackAboveL 	= null;

	/**
	 * Request code used for the file chooser activity; WebViewInit overwrites it, and
	 * onActivityResult ignores results that carry any other code.
	 */
	private int mFileChooserRequestCode = 667788899;

	/**
	 * Button bar placed under one WebView with previous, next, reload and close buttons, all
	 * positioned by absolute margins. It must have layout params before LoadView, which reads its
	 * width and height from them.
	 */
	static class NavBar extends FrameLayout {
		private Button mBtnPrev 	= null;
		private Button mBtnNext 	= null;
		private Button mBtnReload 	= null;
		private Button mBtnClose 	= null;
		/**
		 * Both flags start false and are refreshed from canGoBack and canGoForward on every
		 * progress change; the click and touch handlers read them.
		 */
		private boolean mEnablePrev   	= false;
		private boolean mEanbleNext   	= false;
		private int     mHandle			= -1;

		/**
		 * Strings holding drawable resource ids in decimal, turned into ints with Integer.valueOf.
		 * Null keeps the button's default background. They are static and shared by every bar, so
		 * SetStyle must run before LoadView.
		 */
		private static String sStrPreImage	   	= null;
		private static String sStrDisPreImage   = null;
		private static String sStrNextImage		= null;
		private static String sStrDisNextImage	= null;
		private static String sStrReloadImage	= null;
		private static String sStrCloseImage	= null;

		/**
		 * Only stores the ids; buttons built afterwards, and enable or disable changes made
		 * afterwards, pick them up.
		 */
		static public void SetStyle( String strPreImage, String strDisPreImage, String strNextImage, String strDisNextImage,
									 String strReloadImaage, String strCloseImage ) {
			sStrPreImage = strPreImage;
			sStrDisPreImage = strDisPreImage;
			sStrNextImage = strNextImage;
			sStrDisNextImage = strDisNextImage;
			sStrReloadImage = strReloadImaage;
			sStrCloseImage = strCloseImage;
		}

		public void LoadView (int handle) {
			mHandle = handle;

			//set a background color
			this.setBackgroundColor(rgb(0.96862745f,0.96862745f,0.96862745f));

			// margins and spacing scale with the bar width, buttons with the bar height
			int WINDOW_WIDTH	= this.getLayoutParams().width;
			// Bar height in pixels, taken from the layout params set by the creator.
			int WIN_HEIGH		= (int)(this.getLayoutParams().height-0.0f);
			// Worked example for a 1000x80 bar: button width (int)(80/0.9)=88, margin 59.97, gap
			// 29.985, step 117.985, so prev x=59, next x=176, reload x=293, close
			// x=(int)(1000-88-59.97)=852.
			int BUTTON_WIDTH	= (int)(WIN_HEIGH/0.9f);
			int BUTTON_HEIGHT	= WIN_HEIGH;
			float MARGIN		= 0.059970014f*WINDOW_WIDTH;
			float INTERVAL_BUTTON	= WINDOW_WIDTH*0.029985007f;
			float STEP			= BUTTON_WIDTH+INTERVAL_BUTTON;
			int X_PREV			= (int)MARGIN;
			int Y_PREV			= 0;

			//prev button
			mBtnPrev = new Button(gWebViewInstance.mContext);
			// Gravity LEFT|TOP in getCustomLayoutParams makes the margins act as x/y offsets
			// inside this FrameLayout.
			mBtnPrev.setLayoutParams(getCustomLayoutParams(X_PREV,Y_PREV,BUTTON_WIDTH,BUTTON_HEIGHT));
			this.addView(mBtnPrev);
			// Starts with the disabled image, because mEnablePrev stays false until the first
			// progress callback enables it.
			if ( sStrDisPreImage != null )
				mBtnPrev.setBackgroundResource(Integer.valueOf(sStrDisPreImage));
			mBtnPrev.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click while disabled is ignored; canGoBack is checked again because the
					// history may have changed since the flag was set.
					if ( !mEnablePrev )
						return;
					// Looked up by handle on every click, so after the browser is removed from the
					// manager the lookup gives null and the click does nothing.
					WebView wv = mWebViewManager.GetView(mHandle);
					if ( wv != null && wv.canGoBack() )
					{
						wv.goBack();
					}
				}
			});
			SetBtnClickEffect(mBtnPrev, sStrPreImage);
			//next button
			int X_NEXT		= (int)(X_PREV+STEP);
			int Y_NEXT		= Y_PREV;
			mBtnNext		= new Button(gWebViewInstance.mContext);
			mBtnNext.setLayoutParams(getCustomLayoutParams(X_NEXT,Y_NEXT,BUTTON_WIDTH,BUTTON_HEIGHT));
			this.addView(mBtnNext);
			if ( sStrDisNextImage != null )
				mBtnNext.setBackgroundResource(Integer.valueOf(sStrDisNextImage));
			mBtnNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if( !mEanbleNext )
						return;
					WebView wv = mWebViewManager.GetView(mHandle);
					if ( wv != null && wv.canGoForward() )
					{
						wv.goForward();
					}
				}
			});
			SetBtnClickEffect(mBtnNext, sStrNextImage);
			//reload button
			int X_RELOAD	= (int)(X_NEXT+STEP);
			int Y_RELOAD	= Y_NEXT;
			mBtnReload = new Button(gWebViewInstance.mContext);
			mBtnReload.setLayoutParams(getCustomLayoutParams(X_RELOAD,Y_RELOAD,BUTTON_WIDTH,BUTTON_HEIGHT));
			this.addView(mBtnReload);
			if ( sStrReloadImage != null )
				mBtnReload.setBackgroundResource(Integer.valueOf(sStrReloadImage));
			// Reload has no enable flag and works whenever the handle still maps to a WebView.
			mBtnReload.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					WebView wv = mWebViewManager.GetView(mHandle);
					if ( wv != null )
					{
						wv.reload();
					}
				}
			});
			SetBtnClickEffect(mBtnReload, sStrReloadImage);
			//close button

			int X_CLOSE	= (int)(WINDOW_WIDTH-BUTTON_WIDTH-MARGIN);
			int Y_CLOSE	= Y_NEXT;
			mBtnClose = new Button(gWebViewInstance.mContext);
			mBtnClose.setLayoutParams(getCustomLayoutParams(X_CLOSE,Y_CLOSE,BUTTON_WIDTH,BUTTON_HEIGHT));
			this.addView(mBtnClose);
			if ( sStrCloseImage != null )
				mBtnClose.setBackgroundResource(Integer.valueOf(sStrCloseImage));
			mBtnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close does not remove any views itself. It reports the handle to native
					// through BrowserDestroy, queued on the native thread queue when one exists
					// and otherwise called on the current thread.
					if (null != mC3ThreadQueque)
					{
						mC3ThreadQueque.queueEvent(new C3JniWebView.C3NotifyEventHandler(mHandle));
					}
					else
					{
						BrowserDestroy(mHandle);
					}
				}
			});
			SetBtnClickEffect(mBtnClose, sStrCloseImage);
		}

		/**
		 * Touch feedback. On press, the button's own image is shown at alpha 125 unless it is a
		 * disabled prev or next button. On release, a disabled button gets its disabled image back
		 * and any other button gets its image at full alpha.
		 */
		public void SetBtnClickEffect(final Button btn, final String res) {
			btn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						if (  (btn != mBtnPrev || mEnablePrev)
						 &&   (btn != mBtnNext || mEanbleNext)   ) {
							if ( res != null ) {
								int id = Integer.valueOf(res);
								// A resource id of 0 is never valid, so it is skipped instead of
								// being passed to getDrawable.
								if (id != 0) {
									Drawable d = gWebViewInstance.mContext.getDrawable(id);
									if (d != null) {
										d.setAlpha(125);
										btn.setBackground(d);
									}
								}
							}
						}
					}

					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						// The release branch checks the enable flags first, so a disabled button
						// keeps its disabled look after being touched.
						if (  btn == mBtnPrev && !mEnablePrev ) {
							if (sStrDisPreImage != null)
								mBtnPrev.setBackgroundResource(Integer.valueOf(sStrDisPreImage));
						}
						else if ( btn == mBtnNext && !mEanbleNext ) {
							if (sStrDisNextImage != null)
								mBtnNext.setBackgroundResource(Integer.valueOf(sStrDisNextImage));
						}
						else if ( res != null ) {

							int id = Integer.valueOf(res);
							if ( id != 0 ) {
								Drawable d = gWebViewInstance.mContext.getDrawable(id);
								if( d != null ) {
									d.setAlpha(255);
									btn.setBackground(d);
								}
							}
						}
					}
					// Returning false leaves the event unconsumed, so the Button still handles it
					// and its OnClickListener fires.
					return false;
				}
			});
		}

		/**
		 * Called from onProgressChanged. Before LoadView has built the button only the flag is
		 * stored; after that the clickable state and the image follow the flag.
		 */
		public void EnablePrev( boolean bEnable ) {
			mEnablePrev = bEnable;
			if ( mBtnPrev != null ) {
				mBtnPrev.setClickable(mEnablePrev);
				String str = ( bEnable ) ? sStrPreImage : sStrDisPreImage;
				if ( str != null )
					mBtnPrev.setBackgroundResource(Integer.valueOf(str));
			}
		}

		/**
		 * Same as EnablePrev, for the forward button and its two images.
		 */
		public void EnableNext( boolean bEnable ) {
			mEanbleNext = bEnable;
			if ( mBtnNext != null ) {
				mBtnNext.setClickable(bEnable);
				String str = ( bEnable )? sStrNextImage : sStrDisNextImage;
				if ( str != null )
					mBtnNext.setBackgroundResource(Integer.valueOf(str));
			}
		}

		/**
		 * Builds FrameLayout params whose left and top margins serve as absolute x/y positions.
		 */
		private FrameLayout.LayoutParams getCustomLayoutParams(int marginLeft, int marginTop, int width, int height)
		{
			FrameLayout.LayoutParams params = new LayoutParams(width, height);
			params.gravity = (Gravity.LEFT | Gravity.TOP);
			params.leftMargin = marginLeft;
			params.topMargin  = marginTop;
			params.width = width;
			params.height = height;
			return params;
		}

		/**
		 * Packs channel fractions into an opaque ARGB int, rounding each channel:
		 * 0.96862745*255+0.5 gives 247, so the bar background is 0xFFF7F7F7.
		 */
		static int rgb(float red, float green, float blue) {
			return (0xff << 24) | ((int)(red * 255.0f + 0.5f) << 16) |
					((int)(green * 255.0f + 0.5f) << 8) |
					(int)(blue * 255.0f + 0.5f);
		}

		public NavBar(Context context) {
			super(context);
		}
	}

	/**
	 * Runnable handed to IC3ThreadQueque so callbacks into native run on the queue's thread. It
	 * either reports a JavaScript notification or asks native to destroy a browser.
	 */
	public static class C3NotifyEventHandler implements Runnable
	{
		private int     mIntData1 = 0;
		private int     mIntData2 = 0;
		private int     mIntData3 = 0;
		/**
		 * Set only by the one-argument constructor, which is the close-button path; the
		 * three-argument constructor leaves it false and carries notify values instead.
		 */
		private boolean mOperateDesroy = false;
		public C3NotifyEventHandler( int intData1, int intData2, int intData3 ){
			mIntData1 = intData1;
			mIntData2 = intData2;
			mIntData3 = intData3;
		}
		public C3NotifyEventHandler( int intData1 ){
			mIntData1 = intData1;
			mOperateDesroy = true;
		}

		/**
		 * Picks a native call based on the constructor that was used; a handle-only event becomes
		 * BrowserDestroy.
		 */
		@Override
		public void run()
		{
			if ( mOperateDesroy ) {
				BrowserDestroy(mIntData1);
			}
			else {
				NotifyJSListener(mIntData1, mIntData2, mIntData3);
			}
		}
	}

	/**
	 * Registry from handle to per-browser state. Every lookup returns null for an unknown handle,
	 * which callers use to make operations on destroyed browsers do nothing.
	 */
	class CWebViewManager
	{
		class CWebViewProperty
		{
			public WebView mInstance   = null;
			public ProgressBar progressBar = null;
			/**
			 * Set from the listenerID given at creation.
			 */
			public int		 mListenerID    = 0;
			/**
			 * Mutable copy of the last capture, held until FreetCapScreenScreenBitmap or removal
			 * of the entry.
			 */
			public Bitmap    mCapScreen     = null;
			public NavBar	 mNavBar		= null;

			public CWebViewProperty()
			{

			}
		}

		/**
		 * Null until Create; every other method that touches the map needs Create to have run
		 * first.
		 */
		private Map<Integer, CWebViewProperty> mMapWebViews      = null;
		public int mWebviewHandle = 0;

		/**
		 * Pre-increment, so the first handle after Create is 1 and 0 is never a registered handle.
		 */
		public int AssignHandle() {
			return ++mWebviewHandle;
		}

		/**
		 * put replaces any earlier entry for the same handle; the new entry has no captured
		 * bitmap.
		 */
		public void Append( int handle, int listenHandle, WebView pView, ProgressBar pBar, NavBar pNavBar )
		{
			CWebViewProperty property   = new CWebViewProperty();
			property.mInstance	   = pView;
			property.mListenerID = listenHandle;
			property.progressBar = pBar;
			property.mNavBar      = pNavBar;
			mMapWebViews.put(handle, property);
		}

		public void Remove( int handle )
		{
			mMapWebViews.remove(handle);
		}

		/**
		 * Returns null for an unknown handle; GetBar and GetNavBar behave the same way.
		 */
		public WebView GetView( int handle )
		{
			WebView result = null;
			CWebViewProperty property   = mMapWebViews.get(handle);
			if ( property == null )
				return result;

			result   = property.mInstance;
			return result;
		}

		public ProgressBar GetBar( int handle )
		{
			ProgressBar result = null;
			CWebViewProperty property   = mMapWebViews.get(handle);
			if ( property == null )
				return result;

			result = property.progressBar;
			return result;
		}

		public NavBar GetNavBar( int handle )
		{
			NavBar result = null;
			CWebViewProperty property   = mMapWebViews.get(handle);
			if ( property == null )
				return result;

			result = property.mNavBar;
			return result;
		}

		/**
		 * Returns the map's live key view, so entries must not be removed while a caller iterates
		 * it.
		 */
		public Set<Integer> GetKeySet()
		{
			return mMapWebViews.keySet();
		}

		/**
		 * Resets the counter as well, so handles start again from 1 after a re-create.
		 */
		public void Create()
		{
			mWebviewHandle = 0;
			mMapWebViews = new HashMap<Integer, CWebViewProperty>();
		}

		/**
		 * Unknown handles are ignored; otherwise the bitmap, which must not be null, is copied
		 * into a mutable ARGB_8888 bitmap.
		 */
		public void SetCapScreenScreenBitmap( int handle, Bitmap bitmap )
		{
			CWebViewProperty property = mMapWebViews.get( handle );
			if ( property == null )
				return;

			property.mCapScreen   = bitmap.copy( Bitmap.Config.ARGB_8888, true );
		}

		public Bitmap GetCapScreenScreenBitmap( int handle )
		{
			CWebViewProperty property = mMapWebViews.get( handle );
			if ( property == null )
				return null;

			return property.mCapScreen;
		}

		/**
		 * Drops only the stored capture; the handle stays registered.
		 */
		public void FreetCapScreenScreenBitmap( int handle )
		{
			CWebViewProperty property = mMapWebViews.get( handle );
			if ( property == null )
				return;

			property.mCapScreen = null;
		}

		/**
		 * Also clears the outer class's static mCapScreen, which this inner class can reach. The
		 * map is emptied but kept.
		 */
		public void Destroy() {
			mWebviewHandle = 0;
			mCapScreen	   = null;
			if ( mMapWebViews != null ) {
				mMapWebViews.clear();
			}
		}

		/**
		 * Reports whether any browser is registered with a WebView; it does not look at view
		 * visibility.
		 */
		public boolean IsWebViewShowing()
		{
			for(CWebViewProperty property : mMapWebViews.values())
			{
				if ( property != null && property.mInstance != null ) {
					return true;
				}
			}

			return false;
		}

		public CWebViewManager()
		{
		}
	}

	//render resolution
	static private float sSystemResolutionWidth  = 0;
	/**
	 * System values come from setDeviceResolution and game values from
	 * C3Browser_SetRenderResolution. RenderResolutionToUI scales only when all four exceed 0.001.
	 */
	static private float sSystemResolutionHeight = 0;
	static private float sGameResolutionWidth    = 0;
	static private float sGameResolutionHeight   = 0;

	/**
	 * Hand-off slot for a capture: the handler thread writes it, and C3Browser_CapScreen reads it
	 * and then clears it.
	 */
	static private Bitmap  mCapScreen            = null;
	/**
	 * Volatile so a thread waiting in C3Browser_CapScreen sees the write made on the handler
	 * thread.
	 */
	static private volatile boolean mCapScreenFinish = false;
	/**
	 * Read when a browser is created or moved and on every progress change; it decides whether the
	 * WebView is shortened to make room for a NavBar.
	 */
	static private boolean sShowNavBar 	     = false;
	/**
	 * Once set, the container is inserted at index 0 of the parent, so it is drawn below the
	 * parent's other children.
	 */
	static private boolean sShowInBack 	     = false;

	static private boolean sHardwareAcc = false;



	/**
	 * Set by WebViewInit and cleared by WebViewDestroy; the static entry points and NavBar reach
	 * the instance through it.
	 */
	static public C3JniWebView gWebViewInstance  = null;

	private static C3JniWebView.IC3ThreadQueque mC3ThreadQueque = null;



	/**
	 * Left inset from the first setSafeArea call, returned to pages by getSafeDistance.
	 */
	static private int sSafeDistance = 0;
	static private boolean sSafeDistanceSetted = false;

//</editor-fold>

//<editor-fold desc="Interface Define">
	public static native void BrowserDestroy(int handle);
	/**
	 * Native callbacks: a page notification carrying two values, a request to destroy a browser,
	 * and the result of a screen capture.
	 */
	public static native void NotifyJSListener(int handle, int value, int value2);
	public static native void OnCapScreen(int handle, Bitmap bitmap);
//</editor-fold>

    class WKWebView extends WebView {
		/**
		 * Lets onProgressChanged find this view's NavBar through the manager.
		 */
		public int mHandle = -1;
	    public WKWebView(Context context) {
	        super(context);
	    }
    }

    public class NotifyClient {

		private int  mHandle = 0;

		public NotifyClient( int handle ){
			mHandle = handle;
		}

		@JavascriptInterface
		public void Notify(int value, int value2) {
			// Notifications are queued for native when a thread queue exists; otherwise they are
			// delivered on the JavaScript bridge thread.
			if (null != mC3ThreadQueque)
			{
				mC3ThreadQueque.queueEvent(new C3JniWebView.C3NotifyEventHandler(mHandle, value, value2));
			}
			else
			{
				NotifyJSListener(mHandle, value, value2);
			}
		}

		/**
		 * True only when the URL parses as an intent URI and some activity resolves for it; any
		 * parse or lookup exception gives false.
		 */
		@JavascriptInterface
		public boolean hasApp(String url)
		{
			boolean result = false;
			try {
				Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
				ResolveInfo res = mContext.getPackageManager().resolveActivity(intent, 0);
				if( res == null ) {
					result = false;
				}
				else {
					result = true;
				}
			}catch (Exception e) {
				result = false;
			}

			return result;
		}

		/**
		 * An empty url returns false without starting anything. True means the share chooser was
		 * started, not that anything was shared.
		 */
		@JavascriptInterface
		public boolean builtinShare(String title, String url) {
			boolean result = false;
			if ( url.length() > 0 ) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, url);
					Intent shareIntent = Intent.createChooser(intent, title);
					// Any exception from startActivity, such as a context that cannot start this
					// activity, is caught and reported as false.
					mContext.startActivity(shareIntent);
					result = true;
				} catch (Exception e) {
					result = false;
				}
			}

			return result;
		}

		/**
		 * setPackage limits the send to one app, so an app that isn't installed makes
		 * startActivity throw and the method return false.
		 */
		@JavascriptInterface
		public boolean directShare(String packageName, String info) {
			boolean result = false;
			if ( packageName.length() > 0 ) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, info);
					intent.setPackage(packageName);
					mContext.startActivity(intent);
					result = true;
				} catch (Exception e) {
					result = false;
				}
			}

			return result;
		}
		@JavascriptInterface
		public int  getSafeDistance() {
			return sSafeDistance;
		}
	}

	/**
	 * Optional queue given to WebViewInit; when it is present, calls into native are posted to it
	 * instead of made on the current thread.
	 */
	public interface IC3ThreadQueque
	{
		public abstract void queueEvent(Runnable r);
	}

	/**
	 * Returns 0 when the manager is gone, which is never a registered handle.
	 */
	public int AssignHandle()
	{
		return (mWebViewManager == null) ? 0 : mWebViewManager.AssignHandle();
	}

	public C3WebViewMessageHandler GetMessageHandler()
	{
		return mWebViewMessageHandler;
	}

	/**
	 * Detaches the container and drops references. WebViews are destroyed only by
	 * NativeCall_Shutdown or NativeCall_BrowserDestroy.
	 */
	public void WebViewDestroy()
	{
		if ( mParentFrameLayout != null && mFrameLayout != null ) {
			mParentFrameLayout.removeView( mFrameLayout );
		}

		mContext = null;
		mFrameLayout = null;
		if( mWebViewManager != null ) {
			mWebViewManager.Destroy();
			mWebViewManager = null;
		}
		mWebViewMessageHandler = null;

		// After this every C3Browser_* call that needs the instance returns early.
		gWebViewInstance = null;
	}

//<editor-fold desc="Init">
	public void WebViewInit(Context context, FrameLayout parentLayout, C3JniWebView.IC3ThreadQueque C3ThreadQueque, int requestcode, boolean hardwareacc)
	{
		// The file chooser casts this context to Activity, so it must be one.
		mContext                 = context;
		mParentFrameLayout 		 = parentLayout;
		mC3ThreadQueque 		 = C3ThreadQueque;
		mFileChooserRequestCode  = requestcode;
		sHardwareAcc		     = hardwareacc;

		// A fresh manager, so handles start again from 1.
		mWebViewManager = new CWebViewManager();
		mWebViewManager.Create();

		gWebViewInstance = this;
		// The handler binds to the Looper of the thread running WebViewInit, and every posted
		// message is handled on that thread.
		mWebViewMessageHandler = new C3JniWebView.C3WebViewMessageHandler(gWebViewInstance);
    }

	/**
	 * Each argument is a drawable resource id written as a decimal string, or null to keep the
	 * default background.
	 */
	public void SetNaviageBarResource(String strPreImage, String strDisPreImage, String strNextImage, String strDisNextImage,
	                                  String strReloadImage, String strCloseImage) {
		NavBar.SetStyle(strPreImage, strDisPreImage, strNextImage, strDisNextImage, strReloadImage, strCloseImage);
    }

	/**
	 * With allowLandscape the larger side becomes the width: 1080x1920 is stored as 1920x1080.
	 */
	public void setDeviceResolution( int systemResolutionWidth, int systemResolutionHeight, boolean allowLandscape ) {
		sSystemResolutionWidth  = systemResolutionWidth;
		sSystemResolutionHeight = systemResolutionHeight;

		if( allowLandscape && sSystemResolutionWidth < sSystemResolutionHeight ) {
			sSystemResolutionHeight = systemResolutionWidth;
			sSystemResolutionWidth  = systemResolutionHeight;
		}
	}

	/**
	 * Only the first call's left value is kept; top, right and bottom are not stored.
	 */
	public void setSafeArea(int left, int top, int right, int bottom) {
		if ( !sSafeDistanceSetted ) {
			sSafeDistance = left;
		}
		sSafeDistanceSetted = true;
	}
//</editor-fold>

//<editor-fold desc="Attach">
	public boolean IsWebViewShowing()
	{
		// False when the manager is gone; otherwise it tells whether any browser is registered.
		if( mWebViewManager != null ) {
			return mWebViewManager.IsWebViewShowing();
		}
		return false;
	}

	/**
	 * The host activity must forward its results here. Results with another request code, or
	 * arriving when no callback is waiting, are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode != mFileChooserRequestCode || (mUploadMessage == null && mUploadCallbackAboveL == null))
			return;

		// Null when the picker was cancelled or returned no intent, which tells the page that
		// nothing was chosen.
		Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
		// The array callback takes priority; it rebuilds its own result from the intent.
		if ( mUploadCallbackAboveL != null )
		{
			onActivityResultAboveL(requestCode, resultCode, intent);
		}
		else if ( mUploadMessage != null )
		{
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

    /**
     * Collects every ClipData item when the picker returns several. A non-null data string then
     * replaces that array, so a result with 3 clip items and a data URI yields one Uri.
     */
    public void onActivityResultAboveL(int requestCode, int resultCode,
                                       Intent intent)
    {
        if (requestCode != mFileChooserRequestCode || mUploadCallbackAboveL == null ) {
            return;
		}
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[] { Uri.parse(dataString) };
            }
        }
        // The callback is always answered, null included, and then cleared so a later chooser
        // request starts fresh.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }
//</editor-fold>

//<editor-fold desc="Handler C3_Call">
	public void NativeCall_Setup()
	{

	}

	public void NativeCall_MessageProcess()
	{

	}
	/**
	 * Removes and destroys every registered browser, detaches the container, then drops the
	 * manager. An entry without a WebView ends the method at once and leaves the container and
	 * manager in place.
	 */
	public void NativeCall_Shutdown()
	{
		if ( mWebViewManager == null )
			return;

		// Live key view; the loop does not remove entries, so iterating it stays valid.
		final Set<Integer> keys = mWebViewManager.GetKeySet();
		if( keys == null ) {
			return;
		}
		java.util.Iterator it = keys.iterator();
		while ( it.hasNext() )
		{
			final Integer key = (Integer) it.next();
			ProgressBar bar = mWebViewManager.GetBar( key );
			if( bar != null ) {
				mFrameLayout.removeView(bar);
			}

			NavBar nv = mWebViewManager.GetNavBar(key);
			if( nv != null )
				mFrameLayout.removeView(nv);

			WebView wv = mWebViewManager.GetView( key );
			if( wv != null ) {
				mFrameLayout.removeView(wv);
				wv.destroy();
			}
			else {
				return;
			}

		}
		if ( mParentFrameLayout != null && mFrameLayout != null ) {
			mParentFrameLayout.removeView( mFrameLayout );
			mFrameLayout = null;
		}


		// After this the manager is null, so later NativeCall_* methods return early until
		// WebViewInit runs again.
		mWebViewManager.Destroy();
		mWebViewManager = null;
	}

	/**
	 * Builds one browser: it scales the rect, creates the container if needed, then adds the
	 * WebView, a centered spinner and an optional NavBar, attaches the clients and JavaScript
	 * bridge, and registers all of them under the handle as the last step.
	 */
	public void NativeCall_BrowserCreate( final int handle, final String url, final int left_x, final int left_y, final int width, final int height,
										  final int listenerID, final int fontSize, final int flag )
	{
		if( mWebViewManager == null )
			return;

		// Native passes coordinates in render resolution; they are scaled to view pixels and
		// truncated to ints.
		float [] uiRect = RenderResolutionToUI( left_x, left_y, width, height );

		int uiLeft_x = (int)uiRect[0];
		int uiLeft_y = (int)uiRect[1];
		int uiWidth = (int)uiRect[2];
		int uiHeight = (int)uiRect[3];

		// Sized to the parent's measured size, which is 0 until the parent has been laid out.
		if ( mFrameLayout == null )
		{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(uiWidth, uiHeight);
			params.gravity = (Gravity.LEFT | Gravity.TOP);
			params.leftMargin = 0;
			params.topMargin  = 0;
			params.width = mParentFrameLayout.getMeasuredWidth();
			params.height = mParentFrameLayout.getMeasuredHeight();
			mFrameLayout = new FrameLayout(mContext);
			mFrameLayout.setLayoutParams(params);
			if ( sShowInBack )
				mParentFrameLayout.addView(mFrameLayout, 0);
			else
				mParentFrameLayout.addView(mFrameLayout);
		}

		// The NavBar takes 8% of the height: a 1000-pixel rect gives an 80-pixel bar over a
		// 920-pixel WebView.
		int NavHeight = (int)(0.08f*uiHeight);
		int WebViewHeight = sShowNavBar ? (uiHeight - NavHeight ) : uiHeight;

	    final WebView webView = new  WKWebView(mContext);
	    ((WKWebView)webView).mHandle = handle;

		if ( sHardwareAcc) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		webView.loadUrl(url);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)webView.getLayoutParams();
		params = new FrameLayout.LayoutParams(uiWidth, WebViewHeight);
		params.gravity = (Gravity.LEFT | Gravity.TOP);
		params.leftMargin = uiLeft_x;
		params.topMargin  = uiLeft_y;
		params.width = uiWidth;
		params.height = WebViewHeight;
		webView.setLayoutParams(params);
		mFrameLayout.addView(webView);
		// JavaScript and DOM storage must stay enabled for the injected wrappers and the
		// objNotifyClient bridge to work.
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setTextZoom(100);
		settings.setDomStorageEnabled(true);

		webView.requestFocus();
		// Flag 1 draws scrollbars over the content at the view's edge.
		if ( flag == 1 ) {
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		}

		//progress bar
		int barWidth = (uiWidth>WebViewHeight) ? WebViewHeight : uiWidth;
		// Spinner side is a quarter of the smaller dimension, centered: width 800 and height 920
		// give 200, placed at x+300, y+360.
		barWidth = barWidth / 4;
		FrameLayout.LayoutParams Barparams = new FrameLayout.LayoutParams(uiWidth, WebViewHeight);
		Barparams.gravity = (Gravity.LEFT | Gravity.TOP);
		Barparams.leftMargin = (uiWidth-barWidth)/2+uiLeft_x;
		Barparams.topMargin  = (WebViewHeight-barWidth)/2+uiLeft_y;
		Barparams.width = barWidth;
		Barparams.height = barWidth;

		final ProgressBar progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.setLayoutParams(Barparams);
		mFrameLayout.addView(progressBar);

		NavBar navBar = null;

		//add navigation bar
		if ( sShowNavBar ) {
			FrameLayout.LayoutParams navParams = new FrameLayout.LayoutParams(uiWidth, NavHeight);
			navParams.gravity = (Gravity.LEFT | Gravity.TOP);
			navParams.leftMargin = uiLeft_x;
			navParams.topMargin  = WebViewHeight;
			navParams.width = uiWidth;
			navParams.height = NavHeight;

			// LoadView reads the bar's size from its layout params, so setLayoutParams must come
			// first.
			navBar = new NavBar(mContext);
			navBar.setLayoutParams(navParams);
			navBar.LoadView(handle);
			mFrameLayout.addView(navBar);
		}

		// web client
		webView.setWebViewClient(new WebViewClient() {
			// Navigation drops JavaScript globals, so the wrapper functions that forward to
			// objNotifyClient are injected again after every page load.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view,url);
				view.loadUrl("javascript:eval('function NotifyClient(v1, v2){return objNotifyClient.Notify(v1, v2) }"+
						" function hasApp(url){return objNotifyClient.hasApp(url)}"+
						" function builtinShare(title, url){return objNotifyClient.builtinShare(title, url)}"+
						" function directShare(packageName,info){return objNotifyClient.directShare(packageName,info)}"+
						" function getSafeDistance(){return objNotifyClient.getSafeDistance()} ')");
			}

			// Returning true stops the WebView loading the URL; false lets it load normally.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				if ( OpenBySysBrowser(view,request.getUrl().toString()) )
					return true;
				else if ( startOtherApp(request.getUrl().toString()) )
				{
					return true;
				}

				return super.shouldOverrideUrlLoading(view, request.getUrl().toString());
			}

			// Older-platform overload of the same hook, with the same routing.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if ( OpenBySysBrowser(view,url) )
					return true;
				else if ( startOtherApp(url) )
				{
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			// A URL that starts with opensysbrowser has the prefix removed and the rest opened in
			// an external browser. It returns true even if the launch fails, so the WebView never
			// loads the prefixed URL. A bare prefix returns false.
			private boolean OpenBySysBrowser( WebView view, String url ) {
				String prefix = "opensysbrowser";
				boolean result = false;
				if ( url.startsWith(prefix) ){
					String realurl = url.substring(prefix.length());
					if( realurl.length() > 0 ) {
						try {
							Uri uri = Uri.parse(realurl);

							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(uri, "text/html");
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							mContext.startActivity(intent);
						} catch (Exception e) {

						}
						result = true;
					}
				}
				return result;
			}

			// Any scheme other than http, https, ftp or file, compared in lower case, is handed to
			// another app and never loaded in the WebView.
			private boolean startOtherApp(String url)
			{
				if (!urlCanLoad(url.toLowerCase())) {
					startThirdpartyApp(url);
					return true;
				} else {
					return false;
				}
			}

			private boolean urlCanLoad(String url) {
				return url.startsWith("http://")
						|| url.startsWith("https://")
						|| url.startsWith("ftp://")
						|| url.startsWith("file://");
			}

			// Parses an intent URI, clears its component and selector and removes URI-grant flags.
			// The launch is then resolved only from action, data and categories. Nothing starts
			// when no activity resolves, yet the load was already blocked.
			private void startThirdpartyApp(String url) {
				try {
					Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
							| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
					ResolveInfo res = mContext.getPackageManager().resolveActivity(intent, 0);
					if( res != null ) {
						mContext.startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});

		// This name must match the objNotifyClient references in the script injected by
		// onPageFinished.
		webView.addJavascriptInterface(new NotifyClient(handle),"objNotifyClient");

		// The openFileChooser overloads carry no @Override because they are not part of the public
		// WebChromeClient API; older WebView versions look them up by signature.
		webView.setWebChromeClient(new WebChromeClient() {

			public void openFileChooser(ValueCallback<Uri> uploadFile) {
				// The chosen file reaches the page only if the host activity forwards its result
				// to onActivityResult.
				mUploadMessage = uploadFile;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				((Activity)mContext).startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						mFileChooserRequestCode);

			}

            public void openFileChooser(ValueCallback uploadFile,
                                        String acceptType) {
                mUploadMessage = uploadFile;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                ((Activity)mContext).startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        mFileChooserRequestCode);
            }

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
										String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				((Activity)mContext).startActivityForResult(
						Intent.createChooser(i, "File Browser"),
						mFileChooserRequestCode);
			}

            // Returning true commits to answering filePathCallback later, which
            // onActivityResultAboveL does.
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                ((Activity)mContext).startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        mFileChooserRequestCode);
                return true;
            }

			// The spinner shows while progress is below 50 and hides from 50 up: 30 shows it, 60
			// hides it. The NavBar arrows are refreshed from the history on every change.
			@Override
			public void onProgressChanged(WebView	view, final int newProgress)
			{
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
				if(newProgress >= 50)
				{
					progressBar.setVisibility(View.GONE);
					progressBar.setProgress(0);
				}
				if ( sShowNavBar ) {
					// The cast holds because every browser is created as a WKWebView.
					WKWebView web = (WKWebView)view;
					NavBar nav = mWebViewManager.GetNavBar(web.mHandle);
					if( nav != null ) {
						nav.EnablePrev(web.canGoBack());
						nav.EnableNext(web.canGoForward());
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});

        // Registered last, so until this line the handle is unknown to every Get* lookup.
        mWebViewManager.Append(handle, listenerID, webView, progressBar, navBar);
	}

	/**
	 * Unknown handles are a no-op. The manager entry is removed only when a WebView was found.
	 */
	public void NativeCall_BrowserDestroy( final int handle )
	{
		if( mWebViewManager == null )
			return;

		ProgressBar bar = mWebViewManager.GetBar( handle );

		if( bar != null )
			mFrameLayout.removeView( bar );

		NavBar navBar = mWebViewManager.GetNavBar( handle );
		if( navBar != null )
			mFrameLayout.removeView( navBar );

		WebView webView = mWebViewManager.GetView(handle);
		if (webView != null) {
			mWebViewManager.Remove(handle);
			mFrameLayout.removeView(webView);
			webView.destroy();
		}
	}

	/**
	 * INVISIBLE keeps the views' layout space; the spinner is left as it is.
	 */
	public void NativeCall_BrowserShow( final int handle, final boolean show )
	{
		if( mWebViewManager == null )
			return;

		WebView webView     = mWebViewManager.GetView( handle );
		if( webView == null )
			return;

		webView.setVisibility( show ? View.VISIBLE : View.INVISIBLE );
		NavBar navBar = mWebViewManager.GetNavBar( handle );
		if( navBar != null )
		{
			navBar.setVisibility( show ? View.VISIBLE : View.INVISIBLE );
		}
	}

	/**
	 * Repeats the create geometry and edits the existing layout params in place; setLayoutParams
	 * then triggers the relayout.
	 */
	public void NativeCall_BrowserMove( int handle, int left_X, int left_Y, int width, int height )
	{
	    if( mWebViewManager == null ) {
	        return;
        }
        float [] uiRect = RenderResolutionToUI( left_X, left_Y, width, height );

		int uiLeft_X = (int)uiRect[0];
		int uiLeft_Y = (int)uiRect[1];
		int uiWidth = (int)uiRect[2];
		int uiHeight = (int)uiRect[3];

		int NavHeight = (int)(0.08f*uiHeight);
		int WebViewHeight = sShowNavBar ? (uiHeight - NavHeight ) : uiHeight;

	    WebView webView    = mWebViewManager.GetView( handle );
	    if( webView != null )
        {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)webView.getLayoutParams();
			params.leftMargin = uiLeft_X;
			params.topMargin  = uiLeft_Y;
			params.width = uiWidth;
			params.height = WebViewHeight;
			webView.setLayoutParams(params);

			if( sShowNavBar )
			{
				NavBar navBar = mWebViewManager.GetNavBar( handle );
				if ( navBar != null ) {
					params = (FrameLayout.LayoutParams) navBar.getLayoutParams();
					params.leftMargin = uiLeft_X;
					params.topMargin  = WebViewHeight;
					params.width      = uiWidth;
					params.height     = NavHeight;
					navBar.setLayoutParams(params);
				}
			}

			ProgressBar bar = mWebViewManager.GetBar( handle );
			if( bar != null ) {
				int barWidth = (uiWidth>WebViewHeight) ? WebViewHeight : uiWidth;
				barWidth = barWidth / 4;
				FrameLayout.LayoutParams Barparams = (FrameLayout.LayoutParams) bar.getLayoutParams() ;
				Barparams.leftMargin = (uiWidth-barWidth)/2+uiLeft_X;
				Barparams.topMargin  = (WebViewHeight-barWidth)/2+uiLeft_Y;
				Barparams.width = barWidth;
				Barparams.height = barWidth;
				bar.setLayoutParams( Barparams );
			}
        }
	}

	/**
	 * Loads the given URL into an existing browser; unknown handles are ignored.
	 */
	public void NativeCall_BrowserReload( final int handle, final String url )
	{
		if( mWebViewManager == null )
			return;

		WebView webView     = mWebViewManager.GetView( handle );
		if( webView == null )
			return;

		webView.loadUrl(url);
	}

	/**
	 * Every exit sets mCapScreenFinish, so a caller waiting in C3Browser_CapScreen can continue.
	 * The copy kept by the manager is published through mCapScreen.
	 */
	public void NativeCall_BrowserCapScreen( final int handle )
	{
		if( mWebViewManager == null ) {
			mCapScreenFinish = true;
			return;
		}

		WebView webView = mWebViewManager.GetView( handle );
		if( webView == null ) {
			mCapScreenFinish = true;
			return;
		}

		int nViewHeight = ( ( FrameLayout.LayoutParams ) webView.getLayoutParams() ).height;

		// The view must already be laid out with a nonzero size, because createBitmap rejects zero
		// dimensions.
		Bitmap webViewBitmap = loadBitmapFromView( webView );
		mWebViewManager.SetCapScreenScreenBitmap( handle, webViewBitmap );

		mCapScreen 		 = mWebViewManager.GetCapScreenScreenBitmap( handle );
		mCapScreenFinish = true;
	}

	/**
	 * Frees only the manager's copy of the capture.
	 */
	public void NativeCall_BrowserCapScreenRelease( final int handle )
	{
	    if( mWebViewManager == null )
	        return;

		mWebViewManager.FreetCapScreenScreenBitmap( handle );
	}

	public void NativeCall_BrowserWindowMove()
	{

	}

//</editor-fold>

//<editor-fold desc="Common Tools">
	public static Bitmap loadBitmapFromView( View view ) {
		// A null view gives null rather than a bitmap.
		if (view == null) {
			return null;
		}

		int bmpWidth  = view.getWidth();
		int bmpHeight = view.getHeight();

		Bitmap bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// Shifting by the negative scroll draws the visible part at the origin: when scrolled down
		// 300, content 300 pixels down lands at the top of the bitmap.
		canvas.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(canvas);
		return bitmap;
	}
//</editor-fold>

//<editor-fold desc="Interface For C++ Call">

	public static int C3Browser_Setup()
	{
		// Returns 1 without posting when WebViewInit has not run; 0 means the message was queued.
		// NativeCall_Setup has an empty body.
		if( gWebViewInstance == null )
			return 1;

		Message msg = new Message();
		msg.what = C3WebViewMessageHandler.BROWSER_SETUP;
		gWebViewInstance.GetMessageHandler().sendMessage(msg);

		return 0;
	}

	public static void C3Browser_Shutdown()
	{
		// Shutdown happens later on the handler's thread; this call only queues it.
		if( gWebViewInstance == null )
			return;

		Message msg = new Message();
		msg.what = C3WebViewMessageHandler.BROWSER_SHUTDOWN;
		gWebViewInstance.GetMessageHandler().sendMessage(msg);
	}

	public static void C3Browser_Message_Process()
	{
		// Handled by NativeCall_MessageProcess, which has an empty body.
		if( gWebViewInstance == null )
			return;

		Message msg = new Message();
		msg.what = C3WebViewMessageHandler.BROWSER_MESSAGE_PROCESS;
		gWebViewInstance.GetMessageHandler().sendMessage(msg);
	}

	/**
	 * The handle is assigned on the caller's thread and returned at once, while the views are
	 * built later on the handler's thread. Later messages for the handle queue behind this one, so
	 * they find it registered. The result is 0 when nothing is initialized.
	 */
	public static int C3Browser_Browser_Create( String URL, final int left_x, final int left_y, final int width, final int height, int listenerID, int fontSize, int flag )
	{
		int result = 0;
		if( gWebViewInstance == null )
			return result;

		result = gWebViewInstance.AssignHandle();

		Message msg = new Message();
		msg.what = C3WebViewMessageHandler.BROWSER_CREATE;
		msg.obj  = new MsgCreateBrowser( result, URL, left_x, left_y, width, height, listenerID, fontSize, flag );
		gWebViewInstance.GetMessageHandler().sendMessage(msg);

		return result;
	}

	/**
	 * Returns true in every case, including when nothing is initialized; the destroy itself runs
	 * later.
	 */
	public static boolean C3Browser_Browser_Destroy( int handle )
	{
		boolean result = true;

		if( gWebViewInstance == null )
			return result;

		Message msg = new Message();
		msg.what = C3WebViewMessageHandler.BROWSER_DESTROY;
		msg.obj = new Integer(handle);
		gWebViewInstance.GetMessageHandler().sendMessage(msg);

		return result;
	}

	/**
	 * Only mHandle and mParamBoolean1 of the message are read when it is handled.
	 */
	public static void C3Browser_Browser_Show( int handle, boolean show )
	{
		if( gWebViewInstance == null )
			return;

		Message msg = new Message();
		msg.what = C3WebViewMessageHandler.BROWSER_SHOW;
		msg.obj = new MsgCommonBrowser( handle, "", show );
		gWebViewInstance.GetMessageHandler().sendMessage(msg);
	}

	/**
	 * The seven-argument constructor fills mParamInt1 to mParamInt4, which BROWSER_MOVE reads as
	 * x, y, width and height.
	 */
	public static void C3Browser_Browser_Move( int handle, int left_X, int left_Y, int width, int height )
	{
		if( gWebViewInstance == null )
			return;

		Message msg = new Message();
		msg.what = C3WebViewMessageHandler.BROWSER_MOVE;
		msg.obj  = new MsgCommonBrowser( handle, "", false, left_X, left_Y, width, height );
		gWebViewInstance.GetMessageHandler().sendMessage(msg);
	}

	/**
	 * The URL travels in mParamStr.
	 */
	public static void C3Browser_Browser_ReLoad( int handle, String URL )
	{
		if( gWebViewInstance == null )
			return;

		Message msg = new Message();
		msg.what = C3WebViewMessageHandler.BROWSER_RELOAD;
		msg.obj = new MsgCommonBrowser( handle, URL );
		gWebViewInstance.GetMessageHandler().sendMessage(msg);
	}

	/**
	 * Synchronous capture. The flag is reset before the request; OnCapScreen then receives the
	 * bitmap, null when the handle is unknown, and the slot is cleared. The manager keeps its copy
	 * until C3Browser_CapScreen_Release.
	 */
	public static void C3Browser_CapScreen( final int handle )
	{
		if( gWebViewInstance == null )
			return;

		Message msg = new Message();
		msg.what = C3WebViewMessageHandler.BROWSER_CAPSCREEN;
		msg.obj  = new Integer(handle);

		mCapScreenFinish = false;
		// From another thread the request is posted and the caller spins until the handler thread
		// sets the flag. On the handler's own looper a posted message could not run while this
		// thread waited, so handleMessage is called directly.
		if ( Looper.myLooper() != gWebViewInstance.GetMessageHandler().getLooper() ) {
			gWebViewInstance.GetMessageHandler().sendMessage(msg);

			// wait for the UI thread to capture, then hand the bitmap to native
			while ( !mCapScreenFinish ) {}
		} else
			gWebViewInstance.GetMessageHandler().handleMessage(msg); // already on the UI thread: capture now
		OnCapScreen( handle, mCapScreen );

		mCapScreen = null;
	}

	/**
	 * Queued like every other request, so it runs after any capture already posted.
	 */
	public static void C3Browser_CapScreen_Release( int handle )
	{
		if( gWebViewInstance == null )
			return;

		Message msg = new Message();
		msg.what = C3WebViewMessageHandler.BROWSER_CAPSCREEN_RELEASE;
		msg.obj = new Integer(handle);
		gWebViewInstance.GetMessageHandler().sendMessage(msg);
	}

	/**
	 * Handled by NativeCall_BrowserWindowMove, which has an empty body.
	 */
	public static void C3Browser_WindowMove()
	{
		if( gWebViewInstance == null )
			return;

		Message msg = new Message();
		msg.what = C3WebViewMessageHandler.BROWSER_WINDOWMOVE;
		gWebViewInstance.GetMessageHandler().sendMessage(msg);
	}

	/**
	 * Needs no instance. It affects later RenderResolutionToUI calls, so set it before creating or
	 * moving browsers.
	 */
	public static void C3Browser_SetRenderResolution( final int width, final int height )
	{
		sGameResolutionWidth  = width;
		sGameResolutionHeight = height;
	}

	/**
	 * Read at later creates, moves and progress updates; browsers that already exist keep their
	 * layout until moved.
	 */
	public static void C3Browser_SetNaviageBarShow( boolean show ) {
		sShowNavBar = show;
	}

	/**
	 * Takes effect only when the container is next created, on the first create after init or
	 * shutdown.
	 */
	public static void C3Browser_SetShowInBack() {
		sShowInBack = true;
	}

	/**
	 * Scales each axis by system size over game size. With game 1280x720 and system 1920x1080 the
	 * scale is 1.5, so (100,50,400,300) becomes (150,75,600,450). If any of the four sizes is
	 * 0.001 or less, the rect is returned unscaled.
	 */
	public static float[] RenderResolutionToUI( int left_X, int left_Y, int width, int height )
	{
	float nleft_X = left_X;
	float nleft_Y = left_Y;
	float nwidth  = width;
	float nheight = height;

		if ( sGameResolutionWidth > 0.001f && sGameResolutionHeight > 0.001f
		 &&  sSystemResolutionWidth > 0.001f && sSystemResolutionHeight > 0.001f ) {

			float fScaleX = sSystemResolutionWidth/sGameResolutionWidth;
			float fScaleY = sSystemResolutionHeight/sGameResolutionHeight;
			nleft_X *= fScaleX;
			nleft_Y *= fScaleY;
			nwidth  *= fScaleX;
			nheight *= fScaleY;
		}

		float [] uiRect = new float[4];
		uiRect[0] = nleft_X;
		uiRect[1] = nleft_Y;
		uiRect[2] = nwidth;
		uiRect[3] = nheight;

		return uiRect;
	}

	/**
	 * Payload of BROWSER_CREATE, carrying the create arguments from the caller's thread to the
	 * handler.
	 */
	public static class MsgCreateBrowser
	{
		public int     mHandle         = 0;
		public String  mURL            = "";
		public int     mX              = 0;
		public int     mY              = 0;
		public int     mWidth          = 0;
		public int     mHeight         = 0;
		public int     mHandleListenerID  = 0;
		public int     mFontSize      = 12;
		public int	   mFlag      = 0;
		public MsgCreateBrowser( int	handle, String URL, int x, int y, int width, int height, int handleListenerID, int fontSize, int flag )
		{
			this.mHandle = handle;
			this.mURL = URL;
			this.mX = x;
			this.mY = y;
			this.mWidth = width;
			this.mHeight = height;
			this.mHandleListenerID = handleListenerID;
			this.mFontSize = fontSize;
			this.mFlag = flag;
		}
	}

	/**
	 * Shared payload whose meaningful fields depend on msg.what: BROWSER_SHOW reads
	 * mParamBoolean1, BROWSER_MOVE reads mParamInt1 to mParamInt4, and BROWSER_RELOAD reads
	 * mParamStr.
	 */
	public static class MsgCommonBrowser
	{
		public int     mHandle       = 0;
		public String  mParamStr     = "";
		public int     mParamInt1    = 0;
		public int     mParamInt2    = 0;
		public int     mParamInt3    = 0;
		public int     mParamInt4    = 0;
		public int     mParamInt5    = 0;
		public boolean mParamBoolean1 = false;
		public MsgCommonBrowser( int handle, String paramStr )
		{
			this.mHandle = handle;
			this.mParamStr = paramStr;
		}

		public MsgCommonBrowser( int handle, String paramStr, boolean bVisible )
		{
			this.mHandle = handle;
			this.mParamStr = paramStr;
			this.mParamBoolean1 = bVisible;
		}

		public MsgCommonBrowser( int handle, String paramStr, boolean bVisible, int left_X )
		{
			this.mHandle = handle;
			this.mParamStr = paramStr;
			this.mParamBoolean1 = bVisible;
			this.mParamInt1 = left_X;
		}

		public MsgCommonBrowser( int handle, String paramStr, boolean bVisible, int left_X, int left_Y ) {
			this.mHandle = handle;
			this.mParamStr = paramStr;
			this.mParamBoolean1 = bVisible;
			this.mParamInt1 = left_X;
			this.mParamInt2 = left_Y;
		}

		public MsgCommonBrowser( int handle, String paramStr, boolean bVisible, int left_X, int left_Y, int width ){
			this.mHandle = handle;
			this.mParamStr = paramStr;
			this.mParamBoolean1 = bVisible;
			this.mParamInt1 = left_X;
			this.mParamInt2 = left_Y;
			this.mParamInt3 = width;
		}

		public MsgCommonBrowser( int handle, String paramStr, boolean bVisible, int left_X, int left_Y, int width, int height ){
			this.mHandle = handle;
			this.mParamStr = paramStr;
			this.mParamBoolean1 = bVisible;
			this.mParamInt1 = left_X;
			this.mParamInt2 = left_Y;
			this.mParamInt3 = width;
			this.mParamInt4 = height;
		}

		public MsgCommonBrowser( int handle, String paramStr, boolean bVisible, int left_X, int left_Y, int width, int height, int paramInt5  ){
			this.mHandle = handle;
			this.mParamStr = paramStr;
			this.mParamBoolean1 = bVisible;
			this.mParamInt1 = left_X;
			this.mParamInt2 = left_Y;
			this.mParamInt3 = width;
			this.mParamInt4 = height;
			this.mParamInt5 = paramInt5;
		}
	}


	/**
	 * Runs every browser request on the Looper of the thread that built it, the one that ran
	 * WebViewInit; the implicit Handler() constructor needs that thread to have a Looper.
	 */
	static class C3WebViewMessageHandler extends Handler
	{
	    //<editor-fold desc="Message definitions">
		public static final int BROWSER_SETUP               	    = 0x0001;
		public static final int BROWSER_SHUTDOWN            		= 0x0002;
		public static final int BROWSER_MESSAGE_PROCESS     		= 0x0003;
		public static final int BROWSER_CREATE              		= 0x0004;
		public static final int BROWSER_DESTROY             		= 0x0005;
		public static final int BROWSER_SHOW                		= 0x0006;
		public static final int BROWSER_MOVE                		= 0x0007;
		public static final int BROWSER_RELOAD              		= 0x0008;
		public static final int BROWSER_CAPSCREEN           		= 0x0009;
		public static final int BROWSER_CAPSCREEN_RELEASE   		= 0x000A;
		public static final int BROWSER_WINDOWMOVE          		= 0x000B;
	    //</editor-fold>

		private WeakReference<C3JniWebView> mJniInstance = null;

		/**
		 * Holds the instance weakly, so queued messages do not keep it alive; once it is
		 * collected, incoming messages are dropped.
		 */
		public C3WebViewMessageHandler(C3JniWebView instance)
		{
			mJniInstance = new WeakReference<C3JniWebView>(instance);
		}

		/**
		 * Also called directly by C3Browser_CapScreen when the caller is already on this handler's
		 * looper.
		 */
		@Override
		public void handleMessage(Message msg)
		{
			C3JniWebView instance = mJniInstance.get();
			if( instance == null )
			    return;

			switch(msg.what)
			{
			case BROWSER_SETUP:
				instance.NativeCall_Setup();
				break;
			case BROWSER_MESSAGE_PROCESS:
				instance.NativeCall_MessageProcess();
				break;
			case BROWSER_SHUTDOWN:
				instance.NativeCall_Shutdown();
				break;
			case BROWSER_CREATE:
			{
				MsgCreateBrowser pMsgbrowser = (MsgCreateBrowser)msg.obj;
				instance.NativeCall_BrowserCreate( pMsgbrowser.mHandle, pMsgbrowser.mURL, pMsgbrowser.mX,
				                                                    pMsgbrowser.mY, pMsgbrowser.mWidth, pMsgbrowser.mHeight,
				                                                    pMsgbrowser.mHandleListenerID, pMsgbrowser.mFontSize, pMsgbrowser.mFlag );
				break;
			}
			case BROWSER_DESTROY:
			{
				// Auto-unboxed to the int handle the NativeCall_* method takes.
				Integer handle_ref = (Integer)msg.obj;
				instance.NativeCall_BrowserDestroy(handle_ref);
				break;
			}
			case BROWSER_SHOW:
			{
				MsgCommonBrowser commonMsg = (MsgCommonBrowser)msg.obj;
				instance.NativeCall_BrowserShow( commonMsg.mHandle, commonMsg.mParamBoolean1 );
				break;
			}
			case BROWSER_MOVE:
			{
				MsgCommonBrowser commonMsg = (MsgCommonBrowser)msg.obj;
				instance.NativeCall_BrowserMove( commonMsg.mHandle, commonMsg.mParamInt1, commonMsg.mParamInt2,
				                                                      commonMsg.mParamInt3, commonMsg.mParamInt4 );
				break;
			}
			case BROWSER_RELOAD:
			{
				MsgCommonBrowser commonMsg = (MsgCommonBrowser) msg.obj;
				instance.NativeCall_BrowserReload(commonMsg.mHandle, commonMsg.mParamStr);
				break;
			}
			case BROWSER_CAPSCREEN:
			{
				Integer handle_ref = (Integer)msg.obj;
				instance.NativeCall_BrowserCapScreen(handle_ref);
				break;
			}
			case BROWSER_CAPSCREEN_RELEASE:
			{
				Integer handle_ref = (Integer)msg.obj;
				instance.NativeCall_BrowserCapScreenRelease(handle_ref);
				break;
			}
			case BROWSER_WINDOWMOVE:
			{
				instance.NativeCall_BrowserWindowMove();
				break;
			}
			// Unknown message codes are ignored.
			default:
				break;
			}
		}
	}
//</editor-fold>
}
