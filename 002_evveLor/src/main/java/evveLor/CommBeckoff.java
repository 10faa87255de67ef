package evveLor;

import EJSToTwinCAT.CommDirect;

/**
 * This class is used to define the methods that allows to read and write the PLC variables,
 * run, stop and reset the PLC.
 */

public class CommBeckoff {

    private int port;
    private String txtNetString;
    private boolean cLocalNetAddr;
    private String cCadenaMain;
    private String cIPCamera;
    private CommDirect DirectPort = new CommDirect();
    private int state;
    private String mensajeLeer;
    private String mensajeOUT;
    private long Tread;

    public CommBeckoff (int port, String txtNet, boolean cLocal, String cMain, String cIPCam){

        this.port = port;
        this.txtNetString = txtNet;
        this.cLocalNetAddr = cLocal;
        this.cIPCamera = cIPCam;
        // The dot is appended once here so every read and write name becomes prefix plus field,
        // e.g. "MAIN" and "x" give "MAIN.x".
        this.cCadenaMain = cMain + '.';
        this.state = 0;
        this.mensajeOUT = "Stop";
        this.mensajeLeer = "";
        // Only stored and returned by the accessors below; the default is 100.
        this.Tread = 100;
    }

    /**
     * Allows to return the status.
     *
     * @return State value 
     */
    public int getState(){
        return this.state;
    }
    
    /**
     * Allows returning the message saved in the «mensajeOUT» buffer.
     *
     * @return type String
     */
    public String getMsg(){
        return this.mensajeOUT;
    }
    
    /**
     * Allows returning the camera IP address saved in the «cIPCamera» buffer.
     *
     * @return IP camera address in String
     */
    public String getIPCamera(){
        return this.cIPCamera;
    }
    
    
    public void setTimeRead(long time) {
        Tread = time;
    }
    
    
    public long getTimeRead() {
        return Tread;
    }
    
    /**
     * 
     * This function allows to establishing communication with the TWINCAT PLC.
     * 
     *
     * @return Long that indicate the success of the TWINCAT PLC initialization.
     */

    public Long startComm (){

        //Open an ADS connection to a local or remote IEC61131-3 runtime.
        return this.DirectPort.openPort(this.cLocalNetAddr, this.txtNetString, this.port);
    }

    /**
     * 
     * This function allows determine the status of the experiment at any  
     * moment, for do this it takes the msj text message that must contain 
     * the keyword in the first position to update the status and works accordingly, 
     * reading and writing the PLC variables, and running, stopping and resetting the PLC. 
     * From msj the variables to be read and written are taken, the character «#» is taken 
     * as a reference to separate fields.
     * 
     *
     * @return String with the message to repeat in the current state, or an empty string.
     */
    public String processMsg(String msj){

        // Kept so a WRITE can return to whatever state was active before it.
        int statelast = state;
        // A null msj throws here. An empty msj gives one empty field, and trailing empty fields
        // are dropped by split.
        String[] order = msj.split("#");  //Message array 

        // An empty or unknown keyword leaves the state unchanged, so the last command runs again
        // with the new fields.
        if(!order[0].isEmpty()) {

            if (order[0].equals("REQUEST")){
                this.state = 1;
            }

            if (order[0].equals("STOP")){
                this.state = 2;
            }

            if (order[0].equals("RESET")){
                this.state = 3;
            }

            if (order[0].equals("WRITE")){
                this.state = 4;
            }

            if (order[0].equals("RUN")){
                this.state = 5;
            }

            if (order[0].equals("START")){
                this.state = 6;
            }

            if (order[0].equals("NOREAD")){
                this.state = 7;
            }

            if (order[0].equals("TIMEOUT")){
                this.state = 8;
            }
            
            if (order[0].equals("READ")){
                this.state = 9;
            }

            if (order[0].equals("END")){
                this.state = 10;
            }
        }

        // State 0 reaches the default branch, which clears the output and returns an empty string.
        switch (this.state){

            case 1:
                // The request is stored so RUN and WRITE can hand it back and reading can resume.
                this.mensajeOUT = readVariables(order);
                this.mensajeLeer = msj;
                this.state = 1;
            break;
            
            case 2:
                stop();
                this.state = 0;
                this.mensajeOUT = "OK STOP";
                msj ="";
            break;

            case 3:
                reset();
                this.state = 0;
                this.mensajeOUT = "OK RESET";
                msj ="";
            break;
            
            case 4:
                this.mensajeOUT = writeVariables(order);
                // If reading was active before the write, the stored request is returned so
                // polling continues.
                this.state = statelast;
		if (this.state == 0){
			msj ="";
		}
		else {
			msj = this.mensajeLeer;
		}
            break;
            
            case 5:
                run(order);
                this.mensajeOUT = "OK RUN";
                // The state becomes reading again, with the last stored REQUEST message (or an
                // empty one if none was stored).
                this.state = 1;
                msj=this.mensajeLeer;
            break;
            
            case 6:
                start(order);
                this.mensajeOUT = "OK START";
                this.state = 0;
                msj="";
            break;
            
            case 7:
		this.mensajeOUT = "OK NOREAD";
                this.state = 0;
                msj="";
            break;

            case 8:
		stop();
                this.state = 0;
                this.mensajeOUT = "TIMEOUT";
                msj="";
            break;
            
            case 9:
		// This is a one-shot read. The stored request is cleared, so a later RUN or WRITE does not
		// resume polling.
		this.mensajeOUT = readVariables(order);
                this.mensajeLeer = "";
                msj="";
                this.state = 0;
            break;
                        
            case 10:
                stop();
                this.DirectPort.closePort();
                this.state = 0;
                this.mensajeOUT = "OK END";
            break;

            default:
                this.mensajeOUT = "";
                msj = "";
            break;
        }

        return msj;

    }
    
    /**
     * 
     * This function allows reading the variables specified in the "#" separated fields 
     * of the parameter "order" and returns them in "msj".
     * 
     *
     * @return The read values, each preceded by "#"
     */
    private String readVariables(String[] order){
        int i;
        String msj="";
        
        // Field 0 is the keyword and is skipped. "REQUEST#a#b" yields "#va#vb", and a bare keyword
        // yields "".
        for(i=1; i<order.length; i++){
            msj = msj + "#" + this.DirectPort.read(this.cCadenaMain + order[i]); 
        }
        
        return msj;
    }
    
    /**
     * 
     * This function allows running the PLC program, optionally setting the read time 
     * given in the second field of «order».
     */
    private void run(String[] order){
        // Only exactly two fields set the read time, e.g. "RUN#500" gives 500. A non-numeric value
        // is ignored and the PLC still runs.
        if (order.length == 2) {
            try {
                long t = Long.parseLong(order[1].trim());
                this.setTimeRead(t);
            }
            catch(NumberFormatException ex) {
                
            }
        }
        this.DirectPort.plcRun();
    }
    
    /**
     * 
     * This function allows sending the PLC Reset and Run commands, then waits briefly.
     */
    private void start(String[] order){
        
        this.DirectPort.plcReset();
        this.DirectPort.plcRun();
        
        try {
            // Gives the PLC 200 ms after reset and run. An interrupt only shortens the wait.
            Thread.sleep(200);
        }
        catch(InterruptedException ex) {
            
        }
    }
    
    /**
     * 
     * This function allows stopping the PLC program. 
     */
    private void stop() {
        this.DirectPort.plcStop();
    }
    
    /**
     * 
     * This function allows to perform the reset of the PLC TwinCAT.
     */
    private void reset() {
        this.DirectPort.plcReset();
    }
    
    /**
     * 
     * This function allows writing the variables contained in the «order» buffer.
     * 
     *
     * @return Fixed acknowledgement string
     */
    private String writeVariables(String[] order) {
        int i;
        // This value is returned whatever the write calls do.
        String msj="jjjj";
        
        // Each field after the keyword is passed whole, with the prefix, to a single write.
        for(i=1; i<order.length; i++){
            this.DirectPort.write(this.cCadenaMain + order[i]); 
        }
        
        return msj;
    }

}
