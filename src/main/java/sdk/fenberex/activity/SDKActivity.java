/*
 * Hosts one ISDKActivity at a time. Start stores it in a static slot and launches this activity.
 * onCreate then moves it into the instance field, clears the slot and calls init. Lifecycle and
 * back-key events are then forwarded to it, and helpers resolve layouts and views by resource name
 * rather than by generated id.
 */
package sdk.fenberex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

public class SDKActivity extends Activity  {
    static private ISDKActivity isdk = null;
    private ISDKActivity sdk = null;

    static public boolean Start(Context context ,ISDKActivity isdk) {

        // A second Start before onCreate has taken the pending screen is refused with false, and
        // nothing is launched.
        if (SDKActivity.isdk != null)
            return false;
        SDKActivity.isdk = isdk;
        Intent intent = new Intent(context , SDKActivity.class);
        context.startActivity(intent);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = isdk;
        // Clearing the slot lets the next Start succeed; an instance created with nothing pending
        // finishes at once.
        isdk = null;
        if (sdk == null) {
            finish();
            return;
        }
        sdk.init(this);
    }

    @Override
    protected  void onResume()
    {
        super.onResume();
        if (sdk != null)sdk.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
       if (sdk != null) sdk.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the screen reports it handled back, returning false skips the default handling,
            // so the activity stays open.
            if (sdk.onBackKey() == true) {
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setLayout(String string)
    {
        // getIdentifier looks the name up in this package's layout resources; an unknown name
        // yields 0.
        int id = getResources().getIdentifier(string,"layout",getPackageName());
        this.setContentView(id);
    }


    public View findViewByName(String name)
    {
        return findViewById(findViewByNameToID(name));
    }
    public int  findViewByNameToID(String name)
    {
        return getResources().getIdentifier(name,"id",getPackageName());
    }
    public View getLayout(String string)
    {
        LayoutInflater inflater=getLayoutInflater();
        int id = getResources().getIdentifier(string,"layout",getPackageName());
        return inflater.inflate(id, null);
    }

}
