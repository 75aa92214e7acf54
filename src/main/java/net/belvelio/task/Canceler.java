/*
 * Drives a service through its CANCELING states. It sends every answer record of the service and
 * answers queries from those records, passing a cache value of 0 to the StateTask constructor.
 * Each advance moves to the next state, and once that state is no longer a canceling one the task
 * stops its timers and cancels. canCancel always returns true, so a conflict or a closing service
 * does not stop it from being cancelled.
 */
package net.belvelio.task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import dns.DnsClass;
import dns.ServiceState;
import mdns.Message;
import mdns.Record;
import mdns.Request;
import mdns.Service;

/**
 * The Service canceler responsible to send an unregister all services records.
 * <p/>
 */
public class Canceler extends StateTask {
    @SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(Canceler.class.getName());

    public Canceler(Service service) {
        super(service, 0);
        state = ServiceState.CANCELING_1;
        setState(state);
    }

    @Override
    public boolean cancel() {
    	this.stopTimers();
        return super.cancel();
    }

    @Override
    public String describe()
    {
    	return "Canceler("+(this.service != null ? this.service.name : "")+")";
    }
    
    @Override
    public void advance() {
    	state = state.next();
        // done is judged on the state just reached, not the one being left.
        boolean done = ! state.isCanceling();
        if (done) {
            cancel();
        }
    }

	@Override
	public Message addAnswers(Message out) throws IOException {
		ArrayList<Record> ansList = this.service.records.getAnswers(DnsClass.CLASS_ANY, true, cache);
		for (Record r : ansList)
		{
			out = this.addAnswer(out, null, r);
		}
		return out;
	}

	@Override
	public Message createMessage() {
		return new Message(33792);
	}

	@Override
	public void handleError(Throwable e) {
		// An error resets the service.
		this.service.reset();
	}

    @Override
    public String toString()
    {
        return this.describe()+" state: " +  this.state;
    }

	@Override
	public String getStateName() 
	{
		return "canceling";
	}

	@Override
	public Message answerQuery(Request queryRequest, Message in) 
	throws IOException 
	{
    	// Answers come from matching the request against the service's records with this task's
    	// cache value.
    	ArrayList<Record> answers = queryRequest.getAnswers(DnsClass.CLASS_ANY, true, this.cache,  this.service.records);
    	for (Record r : answers)
    		in = this.addAnswer(in, null, r);
    	return in;
	}

	@Override
	public boolean canCancel() {
		return true;
	}
}
