/*
 * Modal dialog that leads the user through granting usage access, overlay and auto-run
 * permissions, with one row and switch for each. Rows whose permission isn't needed or is already
 * held are hidden when the views are bound. Turning a switch on opens the matching system request,
 * and for usage and overlay a Handler then polls until the permission shows up and launches the
 * main lock activity. checkSelfPermission reads each visible row again, updates its switch without
 * firing the listener, highlights the first one still missing and reports whether all of them are
 * granted.
 */
package valvinex.applocker.popups;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import valvinex.applocker.AppLockManager;
import valvinex.applocker.R;
import valvinex.applocker.views.PermitIndicatorLayout;
import valvinex.applocker.views.PermitLinearLayout;

import unnamed.PermissionChecker;

public class PermitDialog extends Dialog implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Created with the dialog, so it runs on the thread that built it. It carries the poll
     * messages 100 (usage) and 101 (overlay).
     */
    public Handler permissionPoller = new PermitHandler();
    /**
     * True once the overlay permission is held or not needed; set by bindViews, by
     * checkSelfPermission or from outside through setOverdrawGranted.
     */
    public boolean overdrawGranted;
    public PermitIndicatorLayout llUsage;
    public PermitIndicatorLayout llOverdraw;
    public PermitIndicatorLayout llAutoRun;
    public PermitLinearLayout pllContent;
    public SwitchCompat scAutoRun;
    public SwitchCompat scOverdraw;
    public SwitchCompat scAppUsage;

    public PermitDialog( Activity ownerActivity )
    {
        super( ownerActivity );
        // The owner activity is kept so that getOwnerActivity() can be passed to the permission
        // requests later.
        this.setOwnerActivity( ownerActivity );
    }
    public void setOverdrawGranted( boolean overdrawGranted )
    {
        this.overdrawGranted = overdrawGranted;
    }
    public boolean getOverdrawGranted()
    {
        return overdrawGranted;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        Window dialogWindow = this.getWindow();
        // requestFeature has to come before setContentView, otherwise the window throws.
        dialogWindow.requestFeature( Window.FEATURE_NO_TITLE );
        // The window itself is transparent, so only the layout's own background shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setDimAmount( 0.7f );
        setContentView( R.layout.dialog_permit );
        // Together with the empty onBackPressed, the user can't dismiss the dialog by tapping
        // outside or pressing back.
        setCanceledOnTouchOutside( false );

        bindViews();
    }

    private void bindViews()
    {
        pllContent = findViewById( R.id.pll_content );
        llUsage = findViewById( R.id.ll_usage );
        llOverdraw = findViewById( R.id.ll_overdraw );
        llAutoRun = findViewById( R.id.ll_autoRun );
        scAutoRun = findViewById( R.id.sc_auto_run );
        scOverdraw = findViewById( R.id.sc_overdraw );
        scAppUsage = findViewById( R.id.sc_app_usage );
        // All three switches share one listener, and onCheckedChanged tells them apart by view id.
        scAppUsage.setOnCheckedChangeListener( this );
        scOverdraw.setOnCheckedChangeListener( this );
        scAutoRun.setOnCheckedChangeListener( this );
        // A hidden row is never checked again in checkSelfPermission, so it counts as granted
        // there.
        if(!PermissionChecker.needsUsagePermission() || PermissionChecker.hasUsagePermission( getContext() ))
            llUsage.setVisibility( View.GONE );
        // overdrawGranted is set here because checkSelfPermission skips the hidden overlay row and
        // would never set it.
        if(!PermissionChecker.needsOverlayPermission( getContext() ) || PermissionChecker.hasOverlayPermission( getContext() ))
        {
            llOverdraw.setVisibility( View.GONE );
            overdrawGranted = true;
        }
        if(!PermissionChecker.needsAutoRunPermission() || PermissionChecker.hasAutoRunPermission( getContext() ))
            llAutoRun.setVisibility( View.GONE );
    }

    @Override
    public void onBackPressed()
    {
    }
    @SuppressLint( "WrongConstant" )
    public static void startMain( Context context )
    {
        // NEW_TASK lets a context that isn't an activity start the activity, and CLEAR_TOP with
        // SINGLE_TOP brings back an existing instance rather than stacking a new one.
        Intent intent = new Intent();
        intent.setClass( context, AppLockManager.instance( context ).getActivityMainAppLock() );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
        context.startActivity( intent );
    }

    public boolean checkSelfPermission()
    {
        // true while no missing permission has been highlighted yet
        boolean usageGranted;
        // Cancels every pending poll, so polling only starts again when a switch is turned on.
        permissionPoller.removeCallbacksAndMessages( null );
        boolean granted = true;
        if(llUsage.getVisibility() == View.VISIBLE)
        {
            usageGranted = PermissionChecker.hasUsagePermission( getContext() );

            // The listener is removed while the switch is set from code, so that setChecked
            // doesn't fire a new permission request; it is attached again afterwards.
            scAppUsage.setOnCheckedChangeListener( null );
            scAppUsage.setChecked( usageGranted );
            // A granted switch is disabled so that the user can't turn it back off.
            scAppUsage.setEnabled( !usageGranted );
            llUsage.setChecked( usageGranted );
            scAppUsage.setOnCheckedChangeListener( this );
            granted &= usageGranted;
            if ( !usageGranted )
            {
                pllContent.highlight( R.id.sc_app_usage );
            }
        }
        else
        {
            usageGranted = true;
        }

        if(llOverdraw.getVisibility() == View.VISIBLE)
        {
            // Once the overlay permission is held, the overlay poll and the AppLockManager
            // op-changed listener are no longer needed.
            if( PermissionChecker.hasOverlayPermission( getContext() ) )
            {
                overdrawGranted = true;
                removeMessages();
                AppLockManager.instance( getContext() ).destroyOpChangedListener();
            }
            scOverdraw.setOnCheckedChangeListener( null );
            scOverdraw.setChecked( overdrawGranted );
            llOverdraw.setChecked( overdrawGranted );
            scOverdraw.setEnabled( !overdrawGranted );
            scOverdraw.setOnCheckedChangeListener( this );
            granted &= overdrawGranted;
            // The order usage, overlay, auto-run decides which row is highlighted: with usage
            // granted and both others missing, only the overlay row is highlighted and the result
            // is false.
            if ( !overdrawGranted && usageGranted )
            {
                pllContent.highlight( R.id.sc_overdraw );
                usageGranted = false;
            }
        }

        if(llAutoRun.getVisibility() == View.VISIBLE)
        {
            boolean autoRunGranted = PermissionChecker.hasAutoRunPermission( getContext() );
            scAutoRun.setOnCheckedChangeListener( null );
            scAutoRun.setChecked( autoRunGranted );
            llAutoRun.setChecked( autoRunGranted );
            scAutoRun.setOnCheckedChangeListener( this );
            granted &= autoRunGranted;
            if ( !autoRunGranted && usageGranted )
            {
                pllContent.highlight( R.id.sc_auto_run );
            }
        }

        // True only when every visible row is granted.
        return granted;
    }
    @Override
    public void onCheckedChanged( CompoundButton compoundButton, boolean isChecked )
    {
        // Turning a switch off does nothing.
        if ( isChecked )
        {
            int id = compoundButton.getId();
            if ( id == R.id.sc_overdraw )
            {
                PermissionChecker.requestOverlayPermission( getOwnerActivity() );
                // The first check comes after 200 ms, and the handler then checks again every 160
                // ms until the permission appears or the poll is removed.
                permissionPoller.sendMessageDelayed(permissionPoller.obtainMessage( 101  ),  200);
                // The dialog is also handed to AppLockManager as an op-changed listener; the
                // listener is removed again once the overlay permission is found.
                AppLockManager.instance( getContext() ).initOpChangedListener(this);
            }
            else if ( id == R.id.sc_app_usage )
            {
                PermissionChecker.requestUsagePermission( getOwnerActivity());
                permissionPoller.sendMessageDelayed(permissionPoller.obtainMessage( 100  ),  200);
            }
            else if ( id == R.id.sc_auto_run )
            {
                // Auto-run has no poll, so its row only updates when checkSelfPermission is
                // called.
                PermissionChecker.requestAutoRunPermission( getOwnerActivity());
            }
        }
    }

    /**
     * Carries out the polls; each message checks its permission once and either launches the main
     * activity or queues itself again.
     */
    public class PermitHandler extends Handler
    {
        @Override
        public void handleMessage( Message msg )
        {
            switch( msg.what)
            {
            // Usage poll: launches the main activity once usage access is granted, and otherwise
            // checks again in 160 ms.
            case 100:
                if(PermissionChecker.hasUsagePermission( getContext() ))
                    startMain( getContext() );
                else
                    permissionPoller.sendMessageDelayed( obtainMessage( 100  ), 160 );
                break;
            // Overlay poll: when the permission is held, the op-changed listener is dropped before
            // the main activity is launched.
            case 101:
                if(PermissionChecker.hasOverlayPermission( getContext() ) )
                {
                    AppLockManager.instance( getContext() ).destroyOpChangedListener();
                    startMain( getContext() );
                }
                else
                    permissionPoller.sendMessageDelayed( obtainMessage( 101  ), 160 );
                break;
            }
        }
    }

    /**
     * Cancels only the overlay poll (101); a pending usage poll keeps running.
     */
    public void removeMessages()
    {
        permissionPoller.removeMessages( 101 );
    }
}
