/*
 * Shows a floating button overlay in the activity's window: a draggable main button, a small menu,
 * and a spinning image. Dragging the main button moves the whole window. Releasing it runs `tick`,
 * which slides the window 30 px at a time toward the nearer left or right screen edge. It then
 * arms `tick2`, which collapses the menu, stops the spin and tucks the button half off the edge.
 * All of this shares `layoutParams`, the `show` flag and the screen size captured once in the
 * constructor.
 */
package sdk.fenberex.sdk;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sdk.fenberex.utils.Tick;

public class FloatView {
	private static final String TAG = "floatView";
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private LinearLayout layout;
	private ImageView image,image1,image2, image3,image4;
	/**
	 * Filled once from the display size in the constructor and never updated, so the edge tests in
	 * `tick` and `half()` use the size at creation.
	 */
	private Point size = new Point();
	/**
	 * True while the menu buttons are expanded; only `menu()` assigns it.
	 */
	private boolean show = true;
	/**
	 * Guards `hideFloatView()` so the layout is removed from the window manager at most once.
	 */
	private boolean floatShow = true;
	private Activity activity;
	/**
	 * Never reassigned, so the rotation animation below is always installed.
	 */
	private boolean image4_show = true;
    /**
     * Decided by whether the SDK supplied a bitmap for Button03; `menu()` reads it to decide if
     * that button may appear.
     */
    private boolean image2_show = false;
	public FloatView(Activity context) {
		activity = context;
		windowManager = context.getWindowManager();
		windowManager.getDefaultDisplay().getSize(size);
		
		layoutParams = new WindowManager.LayoutParams();
		// Application-level window that never takes focus, so key input stays with the activity.
		// With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, starting 60
		// px down.
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = 60;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		String packageName = activity.getPackageName();
		Resources res = activity.getResources();
		// Layout and ids are resolved by name at run time; `getIdentifier` returns 0 when no such
		// resource exists in the app package.
		int float_layout = res.getIdentifier("float_layout", "layout", packageName);
		layout = (LinearLayout)layoutInflater.inflate(float_layout, null);
		// The layout is attached before its children are looked up; from here on it lives in its
		// own window, moved only through `updateViewLayout`.
		windowManager.addView(layout, layoutParams);
		
		int Button01 = res.getIdentifier("Button01", "id", packageName);
		int Button02 = res.getIdentifier("Button02", "id", packageName);
		int Button03 = res.getIdentifier("Button03", "id", packageName);
		int Button04 = res.getIdentifier("Button04", "id", packageName);
		int run = res.getIdentifier("run", "id", packageName);
		
		
		image = layout.findViewById(Button01);
		image1 = layout.findViewById(Button02);
		image2 = layout.findViewById(Button03);
		image3 = layout.findViewById(Button04);
		image4 = layout.findViewById(run);
		
		// SDK-provided bitmaps replace the layout's images only when they were loaded; otherwise
		// the images from the layout stay.
		if(fenberexSDK.it.bmp_button0 != null)
			image.setImageBitmap(fenberexSDK.it.bmp_button0);
		if(fenberexSDK.it.bmp_button1 != null)
		    image1.setImageBitmap(fenberexSDK.it.bmp_button1);
		if(fenberexSDK.it.bmp_button4 != null)
		    image4.setImageBitmap(fenberexSDK.it.bmp_button4);

        if(fenberexSDK.it.bmp_button2 != null){
            image2_show = true;
            image2.setImageBitmap(fenberexSDK.it.bmp_button2);
        }else{
            image2_show = false;
        }
		//现在加载动画
        if(image4_show){
            // Rotates 0 to 360 degrees about the image centre in 1000 ms, with a linear rate and
            // infinite repeats, giving a constant spin until `tick2` clears it.
            RotateAnimation rotate = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator lin = new LinearInterpolator();
            rotate.setInterpolator(lin);
            rotate.setDuration(1000);//设置动画持续周期
            rotate.setRepeatCount(Animation.INFINITE);//设置重复次数
            rotate.setFillAfter(false);//动画执行完后是否停留在执行完的状态
            rotate.setStartOffset(0L);//执行前的等待时间
            image4.setAnimation(rotate);
        }
		//显示浮点
		menu(false);
		//点击主按钮
		
		image.setOnTouchListener(new View.OnTouchListener() {
			// Last raw screen coordinates, so each move applies only the delta since the previous
			// event.
			int x,y;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only events whose action index is 0 are handled.
				if(event.getActionIndex()==0)
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					// Cancels a pending collapse so the button is not tucked away while the user
					// holds it.
					tick2.cancel();
					x = (int)event.getRawX();
					y = (int)event.getRawY();
					break;
					
				case MotionEvent.ACTION_MOVE:
					// A tucked button is first restored to full view, so the dragged window is not
					// half off-screen.
					if(isHalf())half(false);
					int _x = (int)event.getRawX();
					int _y = (int)event.getRawY();
					// Example: down at raw (100,200), then move to (130,190), shifts the window by
					// x+30 and y-10.
					layoutParams.x += _x - x;
					layoutParams.y += _y - y;
					windowManager.updateViewLayout(layout, layoutParams);
					x = _x;
					y = _y;
					break;

				case MotionEvent.ACTION_UP:
					// Runs the docking step immediately rather than after a delay.
					tick.run();
					break;
	
				}
				// Returning false leaves the event unconsumed, so a plain tap still reaches the
				// click listener below.
				return false;
			}
		});
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap on a tucked button only brings it back; otherwise it toggles the menu.
				if(isHalf())half(false);
				else menu(!show);
			}

		});
		//onclick show Account  查看用户数据
		image1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The flag is set before the Account view is created, so while it stays true,
				// further taps open nothing.
				if(fenberexSDK.it.isAccount==false){
					fenberexSDK.it.isAccount = true;
                    new Account(activity, fenberexSDK.it);
				}						
			}			
		});
		//onclick hidden floating    隐藏主按钮
		image2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hideFloatView();
			}
		});
		image3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * A tucked button is recognised by a nonzero translation X, since `half()` sets only 0 or
	 * ±half the width.
	 */
	private boolean isHalf(){return image.getX()!=0;}
	private void menu(boolean show){
		this.show = show;
		if(show){
			image1.setVisibility(View.VISIBLE);
			// Button03 appears only when its bitmap was supplied; Button04 stays hidden either
			// way.
			if(image2_show)
			    image2.setVisibility(View.VISIBLE);
			else
                image2.setVisibility(View.GONE);
			//第三个按钮隐藏
			image3.setVisibility(View.GONE);
		}else{
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.GONE);
            image3.setVisibility(View.GONE);
			// Every collapse restarts docking, which in turn schedules `tick2` once an edge is
			// reached.
			tick.start(100);
		}		
	}
	private void half(boolean bang){
		if(bang){
			// Example: a button 80 px wide, a screen 1080 px wide and the window at x=0 give
			// setX(-40), so half the button sits past the left edge.
			int r = image.getWidth()/2;
			image.setX(layoutParams.x<size.x/2?-r:r);
		}else{
			image.setX(0);
		}
	}
	/**
	 * The first run while the menu is open collapses it and retries after 1000. Once the menu is
	 * closed, it stops the spinner, hides it and tucks the button.
	 */
	private Tick tick2 = new Tick() {
		public void run() {
			Log.d(TAG, "tick2");
			if(show){
				menu(false);
				tick2.start(1000);
			}else{
				// The animation is cleared and the view invalidated so the last rotated frame is
				// not left drawn.
				image4.clearAnimation();//清除动画
				image4.invalidate();
				image4.setVisibility(View.GONE);
				half(true);
			}
		}
	};
	/**
	 * One step of docking: it moves 30 px toward the nearer half's edge and re-arms itself with
	 * 20. The stop test runs before moving, so x can overshoot by up to 29 px before the next step
	 * stops it. Example: screen 1080, layout 100, x=950, right half: 950 < 980 so x becomes 980,
	 * and the next step stops.
	 */
	private Tick tick = new Tick() {
		public void run() {
			if(layoutParams.x<size.x/2){
				if(layoutParams.x<=0){
					tick2.start(5000);
					return;
				}
				layoutParams.x -= 30;
			}else{
				if(layoutParams.x>=size.x-layout.getWidth()){
					tick2.start(5000);
					return;
				}
				layoutParams.x += 30;
			}
			windowManager.updateViewLayout(layout, layoutParams);
			tick.start(20);
		}
	};
	/**
	 * Nothing in this class adds the layout back after removal.
	 */
	public void hideFloatView(){
		if(floatShow){
			windowManager.removeView(layout);
			floatShow = false;
		}
	}
}
