package com.norrerix.etublecore;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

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
                Intent intent = new Intent();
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
