/*
 * Mutable holder for nine PID floats, a notification-arrived flag and two mode flags, all public
 * with fixed defaults.
 */
package dalreVik.PID;

public class ParameterPID {
    public boolean Notification = false;
    public float fUk = 0;
    public float fYk = 0;
    public float fRk = 0;
    public float ftimecur = 0;
    public float fKp = 0;
    public float fTi = 0;
    public float fTd = 0;
    public float fT = 0;
    public float fTc = 0;
    public boolean bAutomatic =true;
    public boolean bExterna = false;
}
