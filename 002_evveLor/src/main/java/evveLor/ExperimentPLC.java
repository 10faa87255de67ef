package evveLor;

/**
 * Configuration and availability of a single PLC experiment.
 */

class ExperimentPLC {
    private int port;
    private String txtNetString;
    private boolean isLocal;
    /**
     * Volatile makes occupy and liberate visible across threads, but checking and then occupying
     * are two separate steps and are not atomic.
     */
    private volatile boolean available;
    private String strPLCProgram;
    private String ipCamera;
    /**
     * New experiments start active but not available until liberate or setAvailable(true) is
     * called.
     */
    private boolean active = true;
    
    public ExperimentPLC (){
    }
    
    /**
     * Allows checking that the PLC is available.
     *
     * @return The object is for capturing the value of available.
     */
    public boolean isAvailable(){
        return this.available;
    }
    
    /**
     * Check that the PLC is activated.
     *
     * @return The object is for capturing the value of active.
     */
    public boolean isActive(){
        return this.active;
    }
    
    /**
     * Marks the PLC as not available.
     */
    public void occupy(){
        // Occupying an already occupied PLC has no further effect and raises no error.
        this.available = false;
    }
    
    /**
     * Marks the PLC as available.
     */
    public void liberate(){
        this.available = true;
    }
    
    /**
     * Gets TwinCAT System Manager file name of the experiment element.
     *
     * @return String.
     */
    public String getPLCProgram(){
        return this.strPLCProgram;
    }

    /**
     * Gets IPCamera of experiment element.
     *
     * @return String.
     */
    public String getIPCamera(){
        return this.ipCamera;
    }

    /**
     * Gets port of experiment element.
     *
     * @return Int.
     */
    public int getPort(){
        return this.port;
    }

    /**
     * Gets TwinCATAddress of experiment element.
     *
     * @return String.
     */
    public String getTwinCATAddress(){
        return this.txtNetString;
    }

    /**
     * Gets PCLocal of experiment element.
     *
     * @return Boolean.
     */
    public boolean getIsLocal(){
        return this.isLocal;
    }
    
    
    public void setPLCProgram(String str){
        this.strPLCProgram = str;
    }
    
    public void setIPCamera(String str){
        this.ipCamera = str;
    }
    
    public void setPort(int port){
        this.port = port;
    }
    
    public void setTwinCATAddress(String ip){
        this.txtNetString = ip;
    }
    
    public void setIsLocal(boolean isLoc){
        this.isLocal = isLoc;
    }

    public void setAvailable(boolean av){
        this.available = av;
    }
    
    public void setActive(boolean ac){
        this.active = ac;
    }
    
}
