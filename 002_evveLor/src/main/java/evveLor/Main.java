package evveLor;

/**
 * Entry point that starts the experiments server.
 */
public class Main{

    public static void main(String[] args){

        MultiServer aplicacion;//Server
        aplicacion = new MultiServer();    //Server provider object 

        // Closing the window exits the whole JVM, which ends the server too.
        aplicacion.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
        aplicacion.openFile();
        aplicacion.runServer();
    }
}
