/*
 * Runs JobCoreService work on a given Looper: a message whose obj is JobParameters with the extra
 * action "startService" initializes EtuBleProxy, starts EtuBleCoreService if no copy is running,
 * then dispatches pending codes.
 */
package com.norrerix.etublecore;

import android.app.job.JobParameters;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.solsavia.components.logger.LogUtil;

/**
 * 处理 JobCoreService 的任务消息
 */
final class JobHandler extends Handler {

    /**
     * JobCoreService
     */
    final JobCoreService service;

    public JobHandler(JobCoreService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.obj != null && msg.obj instanceof JobParameters) {
            JobParameters params = (JobParameters) msg.obj;
            try {
                String action = params.getExtras().getString("action");
                if (action.equals("startService")) {
                    EtuBleProxy.init();
                    ServiceConnector.ensureServiceStarted(service);
                    LogUtil.v("notify msg: " + msg);
                    JobCoreService.dispatchPendingCodes();
                }
            } catch (Exception e) {
            } finally {
                // Runs after success or any exception, so the job is always reported finished,
                // with false asking for no reschedule.
                service.jobFinished(params, false);
            }
        }
    }
}
