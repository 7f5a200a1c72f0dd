package analytics.uploader;

import com.yahoo.uda.yi13n.impl.YI13NImpl;

/**
 * Task that calls the flush method on the logger.
 */
public class FlushTask implements Runnable {

    public final YI13NImpl yi13nImpl;

    public FlushTask(YI13NImpl yi13NImpl) {
        this.yi13nImpl = yi13NImpl;
    }

    /**
     * flush runs on whichever thread executes this task.
     */
    @Override
    public void run() {
        yi13nImpl.flush();
    }
}
