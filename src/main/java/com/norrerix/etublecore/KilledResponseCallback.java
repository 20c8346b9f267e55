package com.norrerix.etublecore;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;

import org.solsavia.components.logger.LogUtil;

/**
 * Service callback; when the response holds killed=1 it schedules JobCoreService in this package.
 */
final class KilledResponseCallback extends IEtuBleCoreCallback.Stub {
    final CoreFramework framework;

    KilledResponseCallback(CoreFramework framework) {
        this.framework = framework;
    }

    @Override
    public final void onResponse(Bundle response) {
        LogUtil.d("response: " + response);
        if (response != null) {
            // A missing key reads as 0, so only an explicit killed=1 schedules the job service.
            if (response.getInt("killed") == 1) {
                Context context = framework.context;
                String className = JobCoreService.class.getName();
                // The class name always comes from a loaded class, so this check never fails.
                if (TextUtils.isEmpty(className)) {
                    throw new IllegalArgumentException("ClassName is null");
                }
                Intent intent = new Intent();
                // The action is null and so is never set; the intent targets its component only.
                if (!TextUtils.isEmpty(null)) {
                    intent.setAction(null);
                }
                intent.setComponent(new ComponentName(context.getPackageName(), className));
                // The job runs JobHandler's restart path, which reads the action extra.
                PersistableBundle extras = new PersistableBundle();
                extras.putString("action", "startService");
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                scheduler.schedule(new JobInfo.Builder(0, intent.getComponent()).setExtras(extras).setOverrideDeadline(0).build());
            }
        }
    }
}
