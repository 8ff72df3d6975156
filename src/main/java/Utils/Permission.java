/*
 * Wraps a runtime-permission check around a Runnable. check runs the Runnable at once if the
 * device is below Android 6.0 or every listed permission is already granted; otherwise it asks the
 * system for permission under requestCode. The activity's permission-result callback must then
 * call grantedPermission, which runs the same Runnable, or notgrantedPermission, which only shows
 * a message.
 */
package Utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class Permission   {
    private String[] listPermission = new String[0];
    private Runnable func;
    private int requestCode;
    public Permission(String[] listPermission, Runnable method, int rCode){
        this.listPermission = listPermission;
        this.func = method;
        this.requestCode = rCode;
    }

    public void check(Activity activity){
        // Runtime permissions exist only from API 23; older versions grant them at install time,
        // so func runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            String[] groupOfPermission = new String[0];
            for (String single : listPermission){
                boolean granted = ContextCompat.checkSelfPermission(activity, single)== PackageManager.PERMISSION_GRANTED;
                if (!granted){groupOfPermission = new String[]{single};}
            }

            // A non-empty array means some permission was missing, so func is left for
            // grantedPermission to run.
            if (groupOfPermission.length>0){
                ActivityCompat.requestPermissions(activity, groupOfPermission ,requestCode);
            }else{func.run();
            }
        }
        else{
            func.run();
        }
    }

    public void grantedPermission(Activity activity){
        if (func != null){
            func.run();
        }
        Toast.makeText(activity, "The Application has been granted Successful.", Toast.LENGTH_SHORT).show();
    }

    public void notgrantedPermission(Activity activity){
        Toast.makeText(activity, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_SHORT).show();
    }
}
