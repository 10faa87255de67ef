package dalreVik.PID;

/**
 * Plain holder for PID values exchanged with the PLC; fields are public and carry no
 * synchronization.
 */
public class ParameterPID {
    /**
     * Set true by AdsListener once any notification has arrived.
     */
    public boolean Notification = false;
    public float fUk = (float)0;
    public float fYk = (float)0;
    public float fRk = (float)0;
    public float ftimecur = (float)0;
    public float fKp = (float)0;
    public float fTi = (float)0;
    public float fTd = (float)0;
    public float fT = (float)0;
    public float fTc = (float)0;
    public boolean bAutomatic =true;
    public boolean bExterna = false;
}
