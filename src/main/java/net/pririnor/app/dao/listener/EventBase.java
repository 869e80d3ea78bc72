package net.pririnor.app.dao.listener;

/**
 * An event posted on the Otto bus. Subscribers compare code with the constants below.
 */
public class EventBase<T> {

    /** A new user may claim the register award; MainActivity shows the red packet. */
    public static final int RED_PACKET = 1;
    /** A task was cancelled; the home tab reloads. */
    public static final int CANCEL_TASK_SUCCESS = 2;
    /** The advert lists reload. */
    public static final int REFRESH_ADVERT_DATA = 3;
    /** The withdrawal screen re-checks the real-name verification. */
    public static final int REFRESH_PAY_DATA = 4;
    /** The account screen reloads the real-name verification. */
    public static final int REFRESH_VERIFY_DATA = 5;
    /** The withdrawal screen closes. */
    public static final int FINISH_TSH = 6;

    public int code;

    public EventBase(int code) {
        this.code = code;
    }
}
