/*
 * Never blocks loading. It blocks showing while any PackageInstaller session owned by this app is
 * active, looked up through the top activity's package manager.
 */
package cn.ralvidor.ejoya.trigger.check;

import android.app.Activity;
import android.content.pm.PackageInstaller;

import cn.ralvidor.ejoya.trigger.base.ActivityDetector;

/**
 * No ad is shown while an app install of this app is under way.
 */
public class DownloadInstallChecker implements AdCheck.Checker {

    @Override
    public boolean canLoad() {
        return true;
    }

    @Override
    public boolean canShow() {
        Activity activity = ActivityDetector.getInstance().getTopActivity();
        // With no known top activity there is no package manager to ask, so showing is allowed.
        if (activity == null) {
            return true;
        }
        for (PackageInstaller.SessionInfo session : activity.getPackageManager().getPackageInstaller().getMySessions()) {
            if (session.isActive()) {
                return false;
            }
        }
        return true;
    }
}
