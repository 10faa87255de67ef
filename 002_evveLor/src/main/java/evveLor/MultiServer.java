/*
 * Runs a Swing window that also acts as a TCP server on port 4123, handing each accepted socket to
 * its own ClientWorker thread. Before accepting, it parses datosServ.xml into a shared list of
 * ExperimentGroup objects, each holding ExperimentPLC stations. A worker reads a request string,
 * may switch stations active or inactive, claims a free active station under a lock on its group,
 * opens a CommBeckoff link to it, and relays client strings to the PLC until END, timeout or
 * disconnect, then marks the station available again. Status text reaches the window only through
 * showMsg and is copied to Logserver.txt when it grows too long or a connection ends; main calls
 * openFile before runServer so the writer exists first.
 */
package evveLor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The frame instance is both the user interface and the server: its fields (the text area, the log
 * writer, the line counter and the experiment list) are shared by every ClientWorker it creates.
 */
public class MultiServer extends JFrame
{
    private JTextField introduceField;
    private JTextArea windowArea;	
    private ServerSocket theServer;  // Socket for theServer
    /**
     * Read by waitConnexion before the finally block increments it, so the first connection is
     * reported as number 1.
     */
    private int contador = 1; // contador of Connexionss
    /**
     * Incremented before each accept, so the first worker receives number 1; workers only copy it.
     */
    private int numClients=0;
    //technique: polymorphi hierarchy, like ExperimentGroup to ExperimentPLC
    List<ExperimentGroup> practicasBeck = new ArrayList<>();

    /**
     * Stays null until openFile succeeds; showMsg and saveText write to it, both from the Swing
     * event thread.
     */
    private Writer outFile;
    /**
     * Counts showMsg calls, not text lines: a message holding several newlines still adds one.
     */
    private int contLine=0;
    /**
     * Because the test is contLine > MAXLINE, the 201st showMsg call is the one that dumps the
     * area to the log file and clears it.
     */
    private int MAXLINE=200; // Line limit
    private JButton StartButton;

    // Set serverSocket
    public MultiServer() 
    { 
        super( "MultiServer" );

        // User's view
        Container container = getContentPane();
        // Read-only at start; only setEditableIntroduceField changes this, turning it on while a
        // PLC session runs and off when the connection closes.
        introduceField = new JTextField(); 
        introduceField.setEditable(false);
        container.add( introduceField, BorderLayout.NORTH );
	windowArea = new JTextArea();		
	container.add( new JScrollPane( windowArea ), BorderLayout.CENTER ); 
	StartButton = new JButton();
	StartButton.setText( "Start server" );
	// The click handler runs on the Swing event thread and reaches runServer through startServer;
	// an IOException is logged instead of rethrown.
	StartButton.addActionListener(new ActionListener(){ 
	public void actionPerformed( ActionEvent evt) 
	{
            try {
                startServer(evt);  // Start server
            } catch (IOException ex) {
                Logger.getLogger(MultiServer.class.getName()).log(Level.SEVERE, null, ex);
            }
	} // end of controls 
	});
	container.add( StartButton, BorderLayout.SOUTH );
	StartButton.setEnabled(true);
	setSize( 300, 450 );  
	setVisible( true );
	
    } // end of server builder

    /**
     * Loads the experiments once, binds port 4123 with a backlog of 100 pending connections, then
     * loops accepting clients. Every worker receives the same practicasBeck list, so availability
     * and active flags set by one client are seen by all others. An IOException other than
     * EOFException leaves the loop through the outer catch and ends the method.
     */
    public void runServer()
    {
        System.out.println("Running Server");
        StartButton.setEnabled(false); // it runs once: a second run would load the experiments again
        // Load the experiments
        readExperimentsXML(practicasBeck);

        try 
        {
            // Create ServerSocket and wait for connexionss
            theServer = new ServerSocket( 4123, 100 ); // queue length 100
            // The loop has no exit condition; it ends only when an exception escapes to the outer
            // catch.
            while (true)
            {
                try 
                {
                    // Incremented before waitConnexion, so the number advances even when accept
                    // fails.
                    numClients++;
                    // Recibing, dealing with
                    ClientWorker w = new ClientWorker(waitConnexion(), numClients, practicasBeck); 
                    System.out.println("Client arriving ...");
                    // One new thread per client, with no limit on how many run at once; each
                    // thread owns its socket and streams.
                    Thread t = new Thread(w); 
                    // Run thread
                    t.start();  
                }		   
                catch ( EOFException excepcionEOF ) 
                {
                    System.err.println("The server ended the connexion" );
                    theServer.close();
                } // end catch
                finally 
                {
                    // Runs on every iteration that does not end the method, including the
                    // EOFException branch.
                    contador++;
                } // end finally
            } // end while
        } // end Try
        catch( IOException excepcionES )
        {
            excepcionES.printStackTrace();
            System.out.println("Error de E/S");
        }
    } // end runServer

    private void startServer(ActionEvent evt) throws IOException
    {
        showMsg( "\n Start Server" );
        runServer(); //server's execution
    } // end startServer

    /**
     * Blocks in accept until a client connects, then logs a timestamped line; getHostName may
     * perform a reverse name lookup before returning.
     */
    private Socket waitConnexion() throws IOException 
    {
        showMsg( "---- Waiting for connexion ----\n" );
        // Here server waits until a client connects
        Socket conexion = theServer.accept();
        showMsg( obtainData() + " -> " + 
                        "Connexion " + contador + " received from " + 
                        conexion.getInetAddress().getHostName() );
        return conexion;
    } // end waitConnexion

    private String obtainData()
    {
        Date fecha=new Date();
        // Pattern gives a two-digit day, month and year, then the hour without a leading zero; a
        // new formatter per call avoids sharing one SimpleDateFormat, which is not thread-safe,
        // across worker threads.
        SimpleDateFormat formato = new SimpleDateFormat ("dd/MM/yy - H:mm:ss");	
        return formato.format(fecha);//returns a cadena
    } // end obtainData

    // Process the message received from the client	
    class ClientWorker implements Runnable 
    {
        private Socket client;
        private int nClient;
        private List <ExperimentGroup> listOfExperimentsGroup;
        /**
         * The station this worker claimed; set by run from readRequestedExperiment and released by
         * run after the session.
         */
        private ExperimentPLC currentExperiment;
        private ObjectOutputStream outputStream;
        private ObjectInputStream inputStream;
        /**
         * Written by the Read thread and by the session loop; volatile makes each write visible to
         * the other thread, and the two compare-and-replace steps are guarded by locking this
         * worker.
         */
        private volatile String readmsg = null;
        /**
         * Set when the reader dies, the station is deactivated or the time limit passes; once true
         * the loop sends TIMEOUT to the PLC and stops.
         */
        private boolean tFINAL = false;
        private long startTime = 0;
        private long elapsedTime = 0;
        /**
         * Session limit in minutes; 15 unless readRequestedExperiment replaces it with the group's
         * timeout.
         */
        private long maxTime = 15;
        private CommBeckoff commBeck;

        /**
         * Stores the reference to the shared group list, so changes made through it reach every
         * worker.
         */
        ClientWorker( Socket client, int nClient, List<ExperimentGroup> lprac ) 
        {
            this.client = client;
            this.nClient=nClient;
            this.listOfExperimentsGroup=lprac;
        }

        public void setCurrentExperiment (ExperimentPLC prac)
        {
            this.currentExperiment = prac;
        }

        public ExperimentPLC getCurrentExperiment ()
        {
            return this.currentExperiment;
        }
		
        /**
         * Steps run in a fixed order: streams, request, PLC session, release, close. A stream
         * failure returns before any station is claimed, so nothing needs releasing.
         */
        public void run ()
        {
           try
           {
               obtainStreams();
           } 
           catch ( IOException e ) 
           {
               System.out.println("failed obtaining the input/output streams");
               try { client.close(); } catch (IOException ex) { }
               return; // only this client is dropped
           }
           // Request the experiment to do
           this.currentExperiment = readRequestedExperiment(); 
           System.out.println("Worker:");
           display(listOfExperimentsGroup);
           // Null means no station was claimed: unknown name, no free active station in the group,
           // a bad command or a read error.
           if (this.currentExperiment != null)
           {
                   // Create Communication with PLC
                   commBeck = new CommBeckoff(this.currentExperiment.getPort(), 
                                                                this.currentExperiment.getTwinCATAddress(),
                                                                this.currentExperiment.getIsLocal(),
                                                                this.currentExperiment.getPLCProgram(),
                                                                this.currentExperiment.getIPCamera());
                   showMsg ("Client Connexion #: " + nClient + ";Port:" + currentExperiment.getPort() + ";Cad:" + currentExperiment.getPLCProgram() + ";IPCamera"+ currentExperiment.getIPCamera());
                   // Process commands
                   processConnexion(commBeck);
                   // Restore as available
                   this.currentExperiment.setAvailable(true);
           }
           else
           {
                    // Reported to the client as well, and the connection is still closed below.
                    showMsg ("Client Connexion #: " + nClient + "DENIED" );
                    sendMsg( "DENIED#EXPERIMENT DOESN'T EXIST\n" );
           }
           // Runs on both branches, so a denied client is disconnected too.
           closeConnexion(); // Ends Connexion
        } // end run

        // Obtain stream
        private void obtainStreams() throws IOException 
        {
            // The output stream is created and flushed first because the ObjectInputStream
            // constructor blocks until it reads the peer's stream header; the client can then read
            // ours without waiting.
            outputStream = new ObjectOutputStream(client.getOutputStream() );	
            outputStream.flush();	
            inputStream = new ObjectInputStream ( client.getInputStream() );			
            // Client messages are plain strings
            inputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
            showMsg( "\nI/O Streams have been created\n" );   	
        } // end obtainStream


        /**
         * Opens the PLC link, tells the client READY with the camera address, then polls: each
         * turn waits for the reader thread, checks the ending conditions, passes the latest client
         * string (or TIMEOUT) to commBeck.processMsg and forwards commBeck.getMsg to the client.
         */
        private void processConnexion (CommBeckoff commBeck) 
        {
            Long statePort;
            String msj;
            String msjop;

            // Start comm with the PLC
            statePort = commBeck.startComm();
            msjop = "Beckoff Port Open: " + statePort.toString();
            showMsg ("\n ---- " + msjop + '\n');
            // startComm returning 0 means the PLC port did not open; the client is told and the
            // session ends before the reader thread starts.
            if (statePort == 0) 
            {
                    sendMsg("DENIED#NO CONNEXION WITH THE PLC\n");
                    return;
            }
            // Tell the client it is ready, with the camera address
            msj = "READY#" + commBeck.getIPCamera();
            // Send string
            sendMsg(msj);

            // Make the user introduce msg into the windows. Editable
            setEditableIntroduceField(true);
            // Cleared before the reader starts, so turns that come before any client message pass
            // an empty string to processMsg.
            readmsg = "";

            // Thread that reads from the client
            Thread t = new Thread (new Read());
            t.start();
            startTime = System.currentTimeMillis();

            // Each turn waits up to getTimeRead milliseconds; join returns early only if the
            // reader thread ends, which happens when the client stream fails.
            do 
            {
                try
                {
                    long waittime = commBeck.getTimeRead();
                    // getTimeRead must be positive: join(0) would wait until the reader thread
                    // ends.
                    t.join(waittime); // wait the PLC reading time
                    if (t.isAlive()) //thread is still working
                    {
                        elapsedTime = System.currentTimeMillis()-startTime;						
                        // Another client's DISABLE command on this station clears isActive, which
                        // ends this session at the next turn.
                        if (!this.currentExperiment.isActive())
                            tFINAL=true;
                    }
                    else //thread has finished
                    {
                        showMsg ("Reading thread is death");
                        tFINAL=true;
                    }
                }
                catch (InterruptedException ex)
                {
                    System.out.println("Error Excepción en ESPERA");	
                    Logger.getLogger(MultiServer.class.getName()).log(Level.SEVERE, null, ex);
                }

                // With the default maxTime of 15, the limit is 15*60*1000 = 900000 ms; elapsedTime
                // is refreshed only while the reader is alive.
                if (elapsedTime > maxTime*60*1000) // simulation fulfilled: milliseconds
                    tFINAL=true;

                // Process msg
                String received = readmsg;
                // Once an ending condition holds, the PLC gets TIMEOUT instead of the client's
                // text.
                if (!tFINAL)
                    msj = commBeck.processMsg (received);
                else
                    msj = commBeck.processMsg ("TIMEOUT");
                // readmsg is replaced by the reply only if it still holds the string read above; a
                // newer client message stored by Read under the same lock wins. Without a newer
                // one, the next turn passes this reply back into processMsg.
                synchronized (this) { // a message read meanwhile is kept for the next turn
                    if (readmsg == received)
                        readmsg = msj;
                }
				
                // Send message to client
                if (!commBeck.getMsg().isEmpty())
                    sendMsg(commBeck.getMsg());

            } while (!msj.equals("END") && !tFINAL);
            readmsg = "";  //vaciar mensaje recibido
            t.interrupt(); // the reading thread ends when closeConnexion closes its stream
        } // end processConnexion

        /**
         * Reads String objects until the stream fails; the input filter rejects any other class
         * with an InvalidClassException, an IOException, which also ends the loop.
         */
        private class Read implements Runnable // Thread that reads the input stream
        {
            /**
             * Only this thread sets it, after an IOException; a ClassNotFoundException is logged
             * and reading continues.
             */
            public boolean ending = false;
            public Read () 
            {
            }
            @Override
            public void run()
            {
                do 
                {
                    try 
                    {
                        String msg = (String)inputStream.readObject();
                        // Locking the worker keeps this store from landing between the session
                        // loop's read of readmsg and its replacement.
                        synchronized (ClientWorker.this) { readmsg = msg; }
                        showMsg ( "\nCLIENT # " + nClient + ">>> " + msg );
                    }
                    catch (IOException ex)
                    {
                        System.out.println("Error reading a message from the client");
                        // END also arrives here when closeConnexion closes the input stream, which
                        // unblocks readObject.
                        synchronized (ClientWorker.this) { readmsg ="END"; }
                        ending = true;
                    } 
                    catch (ClassNotFoundException ex) 
                    {
                        Logger.getLogger(MultiServer.class.getName()).log(Level.SEVERE, null, ex);
                    }
		} while (!ending); 
                System.out.println("Fin del hilo (entrada)");
            } // end run
	} // Read

        // Check in client what practice
        private ExperimentPLC readRequestedExperiment()
        {
            // Accepts NAME, or NAME#DISABLE#n / NAME#ENABLE#n; for example beckoff#DISABLE#1 marks
            // station 1 of group beckoff inactive and then reads another message, while beckoff
            // alone claims a station. The loop repeats only while the message has more than two
            // fields.
            String experimentName=null;
            ExperimentGroup p=null;
            int state=0; // 0 Default 1 Disable. 2 Enable
            int position=0; // Position of the experiment

            try 
            {
                String requestMsg;
                String[] dividedMsg;
                do {
                    // Receive request-practice message from the client
                    requestMsg=(String)inputStream.readObject();
                    //message format: NAME#ACTION#NUMBER or NAME
                    dividedMsg = requestMsg.split ("#"); // array of words   
                    experimentName = dividedMsg[0];  //nombre de la practica, i.e. beckoff
                    state=0;

                    System.out.println("Start: "+experimentName);
                    // A three-field message with any other action leaves state 0, so beckoff#FOO#1
                    // claims a station just like beckoff.
                    if (dividedMsg.length > 2) //there is active/nooactive
                    {
                            if (dividedMsg[1].equals("DISABLE")){
                                    state=1;
                                    position=Integer.parseInt(dividedMsg[2]);
                            }
                            if (dividedMsg[1].equals("ENABLE")){
                                    state=2;
                                    position=Integer.parseInt(dividedMsg[2]);
                            }
                    }

                    // Counts groups in step with the iterator, so get(conp) is the same group as
                    // p.
                    int conp=0;
                    Iterator<ExperimentGroup> i=listOfExperimentsGroup.iterator();
                    while (i.hasNext()) 
                    {
                        p=i.next();
                        System.out.println("Experiment: "+p.getName());
                        if (experimentName.equals(p.getName()))
                        {
                                // enable/disable according (parte experiment)
                                switch (state)
                                {
                                    case 1:
                                            // position indexes the group's station list; a value
                                            // out of range throws IndexOutOfBoundsException,
                                            // caught below, and the request returns null.
                                            listOfExperimentsGroup.get(conp).getExperimentsList().get(position).setActive(false);
                                            break;
                                    case 2:
                                            listOfExperimentsGroup.get(conp).getExperimentsList().get(position).setActive(true);
                                            break;
                                    case 0:
                                    default:
                                            int k=0;
                                            // find practice available in the group, one worker at a time
                                            synchronized (p)
                                            {
                                                // Scans at most the number attribute from the XML,
                                                // and takes the first station that is both free and
                                                // active.
                                                while (k<p.getExperimentsNumber())
                                                {
                                                    // If one is available that it is active (polymorphism)
                                                    // It is not enough to be not busy (reduce number)
                                                    if (p.getExperimentsList().get(k).isAvailable() && p.getExperimentsList().get(k).isActive())
                                                    {
                                                            p.getExperimentsList().get(k).setAvailable(false);
                                                            // The group's timeout in minutes becomes this
                                                            // session's limit.
                                                            this.maxTime=p.getTime(); // TimeOut
                                                            // Return practice to do
                                                            return p.getExperimentsList().get(k); 
                                                    }
                                                    k++;
                                                }
                                            }
                                }
                        }
                        // The search continues after a match, so every group sharing the requested
                        // name receives the toggle.
                        conp++; // following position
                    }
                    // Repeat while the message is an enable/disable command
                } while (dividedMsg.length > 2);
                // Reached when the last message had two fields or fewer and no station was
                // claimed.
                return null; // Not correct request
            }
            catch (IOException ex) 
            {
                Logger.getLogger(MultiServer.class.getName()).log(Level.SEVERE, null, ex);
            } 
            catch (ClassNotFoundException | NumberFormatException | IndexOutOfBoundsException ex) // or no such system number
            {
                Logger.getLogger(MultiServer.class.getName()).log(Level.SEVERE, null, ex);
            }
            return null; // Incorrect request

       } // end readRequestedExperiment


        // Close connexion with the client
	// Close server-client stream and socket
	// Set again field of text disabled       
        private void closeConnexion()
        {
            // Clears the edit field, closes both object streams and saves the window text to the
            // log.
            showMsg( "\n" + obtainData() + " -> " + 
                            "Ending the Connexion\n" );
            setEditableIntroduceField( false );

            try
            {
                // Closing the socket's input stream closes the socket, which makes the Read
                // thread's readObject fail and ends it.
                outputStream.close();  // Close the exit stream 
                inputStream.close();   // Close the input stream 
                if (!client.isConnected()) // Close the socket
                    client.close();
            }
            catch( IOException excepcionES )
            {
                System.out.println("Error closing the streams");
            }
            // Queued after earlier showMsg calls, so the closing message is part of the saved
            // text.
            saveText(); // Save the data in Logserver.txt
	} // end closeConnexion

	// Send a message to the client	
	private void sendMsg( String msg ) 
	{
            // Every message gets a SERVER>>> prefix before it is written; the client receives it
            // with the prefix.
            try // Send object
            {
                outputStream.writeObject( "SERVER>>> " + msg );
                outputStream.flush(); // send all data
                showMsg( "\nSERVER>>> " + msg );
            } 	
            catch ( IOException excepcionES ) 
            {
                windowArea.append( "\nError sending a message" );
            } // end catch
	} // end sendMsg
    } // End clientworker
   
	
    // Should be Swing thread
    private void showMsg( final String msg ) 
    {
	// Queuing on the event thread means windowArea and contLine are changed from one thread only,
	// even with many workers running.
	SwingUtilities.invokeLater( // Va colocando los mensajes en cola
            new Runnable() 
            {
		public void run() 
		{
                    windowArea.append( msg );
                    // Moving the caret to the end keeps the newest text in view.
                    windowArea.setCaretPosition( windowArea.getText().length() );
                    contLine++;
                    System.out.println(contLine);
                    if (contLine > MAXLINE) // Reset
                    {
                        try 
                        {
                            // Copies the whole area to the log before it is cleared, so no text is
                            // dropped at the reset.
                            windowArea.write(outFile);
                        } catch (IOException ex) {
                            Logger.getLogger(MultiServer.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        windowArea.setText(null);	
                        windowArea.transferFocusBackward();
                        contLine=0;
                    }
		} // end method run
            }  // end inner class
        ); // end call to SwingUtilities.invokeLater
    } // end showMsg
	
    // Utility: Make editable the area where use writes
    private void setEditableIntroduceField( final boolean editable ) 
    {
        // Queued on the event thread like showMsg, so it takes effect in order with the messages
        // around it.
        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run() 
                    {
                        introduceField.setEditable( editable );
                    }
                }
        );
    } // end setEditableIntroduceField
	
    /**
     * Appends the current window text to the log after a Write: marker, then clears the area and
     * resets contLine, so each closed connection starts a fresh page.
     */
    private void saveText()
    {
        // Add text to the end
        SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run () {
                            try 
                            {
                                outFile.write("Write:\n");	
                                windowArea.write(outFile);
                            } catch (IOException ex) {
                                Logger.getLogger(MultiServer.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            windowArea.setText(null);	
                            windowArea.transferFocusBackward();
			    contLine=0;
			}
                    }
        );

    } // end saveText
	
    /**
     * FileOutputStream without append truncates any existing Logserver.txt; if it cannot be
     * opened, outFile stays null.
     */
    public void openFile()
    {
        String arch="Logserver.txt";
        try 
        {
            // New and open: new, overwriting
            outFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(arch)));
            try 
            {
                outFile.write("Opening file\n");
            } catch (IOException ex) {
                Logger.getLogger(MultiServer.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(MultiServer.class.getName()).log(Level.SEVERE, null, ex);
        }
    } // end openFile
	

    // Read from datosServ.xml
    public void readExperimentsXML(List <ExperimentGroup> lprac)
    {
        // The false argument makes the parser non-validating, so the file is not checked against a
        // DTD.
        SAXBuilder builder = new SAXBuilder(false);

        // datosServ.xml is resolved against the working directory; on a parse or I/O error the
        // list is left as it was before the failure.
        try 
        {
            // Create document
            Document doc = builder.build("datosServ.xml");

            // Get root element
            Element root = doc.getRootElement();

            //get experiment with id (getaAttributValor)
            List id = root.getChildren("experiment");

            // Go through experiments
            Iterator i = id.iterator();
            while (i.hasNext()) 
            {
                ExperimentGroup tmp = new ExperimentGroup (); // Add to the list
                List<ExperimentPLC> listprac = new ArrayList<>();

                Element e = (Element) i.next();

                System.out.println("experiment id: " + 
                                e.getAttributeValue("id") + 
                                " number: " + e.getAttributeValue("number") + 
                                " timeout (min): " + e.getAttributeValue("timeout"));

                // number must not exceed the count of system children: puesto.get(k) would throw
                // IndexOutOfBoundsException, which is not caught here and propagates out of this
                // method.
                int num =  Integer.parseInt(e.getAttributeValue("number"));
                // Parsed as int and widened to long; it is the session length in minutes.
                long tp =  Integer.parseInt(e.getAttributeValue("timeout"));
                tmp.setName(e.getAttributeValue("id"));
                tmp.setExperimentsNumber(num);
                tmp.setTime(tp);

                List puesto = e.getChildren("system");
                for (int k=0;k<num;k++)
                {
                    ExperimentPLC prac=new ExperimentPLC(); // object to add to the list

                    Element p = (Element) puesto.get(k);				
                    System.out.println("system n: " + p.getAttributeValue("n") );

                    Element libre = p.getChild("available");
                    System.out.println( libre.getName() + 
                                            ": " + libre.getContent(0).getValue() );
                    // Only the exact text true marks a station free; any other value makes it
                    // busy.
                    if (libre.getContent(0).getValue().equals("true"))
                            prac.setAvailable(true);		
                    else
                            prac.setAvailable(false);


                    Element IP = p.getChild("AMSNID");
                    System.out.println( IP.getName() + 
                                                            ": " + IP.getContent(0).getValue() );
                    prac.setTwinCATAddress(IP.getContent(0).getValue());

                    Element cadenaMain = p.getChild("mainChain");
                    System.out.println( cadenaMain.getName() + 
                                                            ": " + cadenaMain.getContent(0).getValue() );
                    prac.setPLCProgram(cadenaMain.getContent(0).getValue());

                    Element port = p.getChild("port");
                    System.out.println( port.getName() + 
                                                            ": " + port.getContent(0).getValue() );
                    prac.setPort(Integer.parseInt(port.getContent(0).getValue()));

                    Element clocal = p.getChild("isLocal");
                    System.out.println( clocal.getName() + 
                                                            ": " + clocal.getContent(0).getValue() );
                    // Opposite default: only the exact text false gives false, anything else
                    // counts as local.
                    if (clocal.getContent(0).getValue().equals("false"))
                            prac.setIsLocal(false);		
                    else
                            prac.setIsLocal(true);

                    Element ipCamara = p.getChild("ipCamara");
                    System.out.println( ipCamara.getName() + 
                                                            ": " + ipCamara.getContent(0).getValue() );
                    prac.setIPCamera(ipCamara.getContent(0).getValue());

                    listprac.add(prac);
                }
                tmp.setExperimentsList(listprac);
                // Groups are appended in file order; groups added before a failing entry remain in
                // the list.
                lprac.add(tmp);
            }
        }
        catch ( JDOMException ex) 
        {
            Logger.getLogger(MultiServer.class.getName()).log(Level.SEVERE, null, ex);
        } 

        catch ( IOException ex) 
        {
            Logger.getLogger(MultiServer.class.getName()).log(Level.SEVERE, null, ex);
        }
    } // end readXML

    // Display all data
    public void display(List<ExperimentGroup> listOfExperimentsGroup)
    {
        // Writes the whole shared list to standard output; each worker calls it after reading its
        // request.
        Iterator<ExperimentGroup> i = listOfExperimentsGroup.iterator();
        while (i.hasNext()) 
        {
            ExperimentGroup p = i.next();
            System.out.println("Experiment name: " + p.getName() );
            System.out.println("Number of experiments: " + p.getExperimentsNumber());
            for (int k=0; k<p.getExperimentsNumber(); k++)
            {
                System.out.println("Experiment " + k);
                System.out.println("  PLC Program: " + p.getExperimentsList().get(k).getPLCProgram() );
                if (p.getExperimentsList().get(k).isAvailable())
                        System.out.println( "  Available: true"  );
                else
                        System.out.println( "  Available: false"  );
                System.out.println("  PLC Port: " + p.getExperimentsList().get(k).getPort() );
                if (p.getExperimentsList().get(k).isActive())
                        System.out.println( "  Active: true"  );
                else
                    System.out.println( "  Active: false"  );
            }
        }      
    } // End display

    // Main
    public static void main( String args[] ) 
    {
        // The constructor shows the window; openFile runs before runServer so log writes have a
        // target, and the accept loop then runs on the main thread.
        MultiServer aplicacion = new MultiServer();
        aplicacion.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        aplicacion.openFile();
        aplicacion.runServer();
    }
}
