/*
 * Base for screens hosted by SDKActivity: constructing a subclass hands it to SDKActivity.Start,
 * which launches the host unless another screen is pending. The host later calls init to attach
 * itself and run onCreate, and it forwards resume, destroy and back-key events to the default
 * no-op hooks.
 */
package sdk.fenberex.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public abstract class ISDKActivity {

    public ISDKActivity(Context context)
    {
        SDKActivity.Start(context , this);
    }

    protected  SDKActivity activity;
    public final void init(SDKActivity activity)
    {
        this.activity = activity;
        onCreate();
    }

    public void finish()
    {
        activity.finish();
    }

    protected void toast(final String str)
    {
        Toast(activity , str);
    }

    /**
     * Posts to the UI thread, so callers on background threads can use it.
     */
    public static void Toast(final Activity activity , final String msg){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }


    protected abstract void onCreate();
    public boolean  onBackKey(){return false;}
    public  void  onResume(){}
    public  void onDestroy(){}
}
