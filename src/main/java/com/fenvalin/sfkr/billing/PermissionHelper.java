/*
 * Checks a fixed list of storage permissions and asks the user for any not yet granted, through
 * one shared instance. getInstance stores the given Context in a static field that every other
 * method reads. It must therefore be called first, and with an Activity, because requests and the
 * quit path cast that Context to Activity. collectMissingPermissions rebuilds the missing list;
 * requestPermissions sends that list to the system at once, while checkPermissions first explains
 * it in a modal dialog. Both paths use request code 1 for the permission result.
 */
package com.fenvalin.sfkr.billing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper
{
    // 最近一次传入的Context，用于检查和请求权限（需要是Activity）
    private static Context sContext;

    private String label = "XHLIVE";
    public boolean checked = false;
    private  boolean ready = false;
    private  boolean busy = false;
    private boolean dialogShown = false;
    private boolean requesting = false;



    // 要判断的和必要的权限，由各个项目自己决定
    String[] requiredPermissions =
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
    // 没有的权限，通过判断然后放入集合中
    List<String> missingPermissions = new ArrayList<>();

    // 采集的没有的权限，在请求权限的时候使用
    public void collectMissingPermissions() {
        // Cleared first so repeated calls do not keep stale or duplicate entries from earlier
        // checks.
        missingPermissions.clear();;
        for(int i=0; i<requiredPermissions.length; i++){
            if(ContextCompat.checkSelfPermission(sContext ,requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED){;

                missingPermissions.add(requiredPermissions[i]);
            }
        }

    }

    // 请求权限
    public  void requestPermissions(){
        // 如果没有的权限不是空的
        collectMissingPermissions();
        if(missingPermissions.isEmpty()){;
            return ;
        }
        //toArray(new String[missingPermissions.size()])就是将一个集合转换成数组形式
        ActivityCompat.requestPermissions((Activity) sContext,
                missingPermissions.toArray(new String[missingPermissions.size()]),
                1);
    }


    public void checkPermissions(){
        collectMissingPermissions();
        if(!missingPermissions.isEmpty()){
            showPermissionDialog();
        }

    }

    private void showPermissionDialog(){
        // setCancelable(false) blocks back presses and outside taps, so the user must pick a
        // button: the positive one finishes the activity and exits the process, and the negative
        // one requests the missing permissions.
        new AlertDialog.Builder(sContext)
                .setTitle("필요한 사용 권한")
                .setMessage("게임이 관련 권한을 가져와야합니다. 그렇지 않으면 게임이 제대로 작동하지 않으므로 관련 권한을 부여하십시오.")
                .setPositiveButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity)sContext).finish();
                        System.exit(0);
                    }
                })
                .setNegativeButton("확정하다", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
                        ActivityCompat.requestPermissions((Activity) sContext,
                                permissions,
                                1);
                    }
                })
                .setCancelable(false)
                .show();
    }


    // 单例模式
    private static class InstanceHolder{
        /**
         * Built when InstanceHolder is first loaded, which is on the first getInstance call; class
         * initialisation creates it only once, even across threads.
         */
        public static PermissionHelper instance = new PermissionHelper();
    }

    public  static  PermissionHelper getInstance(Context context){
        // Each call replaces the shared context, so later calls use the most recently passed one.
        sContext=context;
        return InstanceHolder.instance;
    }

    private PermissionHelper(){
    }
}
