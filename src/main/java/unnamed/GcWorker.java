/*
 * Runs a background job on a new thread: requestGc records the job code and raises running, and
 * run does the job then clears running.
 */
package unnamed;

public final class GcWorker
        implements Runnable {

    public static volatile boolean running;
    public static volatile int request;

    public final void requestGc(int what) {
        request = what;
        running = true;
        (new Thread(this)).start();
    }

    public final void run() {
        try {
            switch (request) {
            default:
                break;
            // Code 4 loads both game image sets, with garbage collection before and after to free
            // memory around the loads.
            case 4:
                System.gc();
                GameCanvas.loadGameImages();
                GameCanvas.loadGameImagesH();
                System.gc();
                System.gc();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        running = false;
    }
}
