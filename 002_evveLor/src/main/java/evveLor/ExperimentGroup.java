/*
 * Holds a named group of PLC experiment configurations, together with a count and a time value,
 * exposed only through plain getters and setters.
 */
package evveLor;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of PLC experiments with an associated time.
 */

class ExperimentGroup {
    private List<ExperimentPLC> experimentsList = new ArrayList<ExperimentPLC>();
    /**
     * Stored separately from experimentsList and never derived from its size, so the two can
     * disagree unless callers set both.
     */
    private int experimentsNumber;
    private String name;
    private long time;
    
    public ExperimentGroup(){
    }
    
    /**
     * Returns the stored list itself, so callers that add or remove elements change this group's
     * contents.
     */
    public List<ExperimentPLC> getExperimentsList(){
        return this.experimentsList;
    }
    
    public int getExperimentsNumber(){
        return this.experimentsNumber;
    }
    
    public String getName(){
        return this.name;
    }
    
    public long getTime(){
        return this.time;
    }
    
    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void setExperimentsList(List<ExperimentPLC> pracs){
        this.experimentsList = pracs;       
    }
    
    public void setExperimentsNumber(int n){
        this.experimentsNumber = n;       
    }
    
    public void setName(String n){
        this.name = n;       
    }
    
    public void setTime(long t){
        this.time = t;       
    }
}
