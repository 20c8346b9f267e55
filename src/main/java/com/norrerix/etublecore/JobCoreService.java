/*
 * A JobService that forwards each started job to a handler on one shared background thread. It
 * uses the job id as the message code, so a stopped job's queued work can be withdrawn. A static
 * map also pairs handlers with message codes, which dispatchPendingCodes sends to each of them.
 */
package com.norrerix.etublecore;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.HashMap;

import org.solsavia.components.logger.LogUtil;

public class JobCoreService extends JobService {

    private static HandlerThread workThread;

    private static Handler messageHandler;

    /**
     * Maps each Handler to the message code it should receive.
     */
    static HashMap<Handler, Integer> pendingCodes;

    static {
        // Started at class load, so its Looper is ready before the first job.
        workThread = new HandlerThread("work_thread", 10);
        workThread.start();
        pendingCodes = new HashMap<Handler, Integer>();
    }

    /**
     * 向每个已登记的Handler发送其对应的消息代码
     */
    static void dispatchPendingCodes() {
        try {
            for (Handler handler : pendingCodes.keySet()) {
                // Any exception silently ends the loop, so handlers later in the set may get no
                // message.
                handler.sendMessage(Message.obtain(handler, pendingCodes.get(handler)));
            }
        } catch (Exception e) {
        }
    }

    public static void removeHandler(Handler handler) {
        pendingCodes.remove(handler);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        LogUtil.d("params: " + jobParameters);
        boolean flag = true;
        // Created once and reused for later jobs, all on workThread's looper.
        if (messageHandler == null) {
            messageHandler = new JobHandler(this, workThread.getLooper());
        }

        if (messageHandler != null) {
            Message message = Message.obtain();
            message.what = jobParameters.getJobId();
            message.obj = jobParameters;
            // Returning true tells the scheduler the job is still running after this returns, so
            // it stays active until jobFinished is called for it.
            messageHandler.sendMessage(message);
        } else {
            flag = false;
        }

        return flag;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        LogUtil.d("params: " + jobParameters);

        if (messageHandler != null) {
            // Drops only messages still queued under this job id; work already running is not
            // interrupted. Returning true asks the scheduler to retry the job.
            messageHandler.removeMessages(jobParameters.getJobId());
        }

        return true;
    }

}
