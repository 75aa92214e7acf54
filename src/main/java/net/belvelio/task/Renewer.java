/*
 * Keeps an announced service's records current. It starts in ANNOUNCED with the default cache
 * value, puts every answer record of the service into outgoing messages and answers queries
 * matched against those records. Each advance moves to the next state and cancels the task once
 * that state is no longer an announced one. It can be cancelled only while the service has no
 * conflict and is not closing, and any error resets the service.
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

public class Renewer extends StateTask {
    @SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(Renewer.class.getName());
    
    public Renewer(Service service) {
       super(service, StateTask.DEFAULT_CACHE);
       state = ServiceState.ANNOUNCED;
       setState(state);
    }

    @Override
    public boolean cancel() {
    	this.stopTimers();
        return super.cancel();
    }

    public String describe()
    {
    	return "Renewer("+(this.service != null ? this.service.name : "")+")";
    }

    @Override
    public void advance() {
        state = state.next();
        // done is judged on the state just reached, so the task keeps running while next() stays
        // within announced states.
        boolean done = ! state.isAnnounced();

        if (done) {
            cancel();
        }
    }

	@Override
	public Message addAnswers(Message out) throws IOException {
    	ArrayList<Record> ansList = this.service.records.getAnswers(DnsClass.CLASS_ANY, true, cache);
    	for (Record r : ansList)
    	{
    		// addAnswer can return a new Message, so out is reassigned on every record.
    		out = this.addAnswer(out, null, r);
    	}
    	return out;
	}

	@Override
	public Message answerQuery(Request queryRequest, Message in) throws IOException 
	{
    	ArrayList<Record> answers = queryRequest.getAnswers(DnsClass.CLASS_ANY, true, this.cache,  this.service.records);
    	for (Record r : answers)
    		in = this.addAnswer(in, null, r);
    	return in;
	}

	@Override
	public boolean canCancel() {
		return !this.service.hasConflict() && !this.service.isClosing();
	}
	
	@Override
	public Message createMessage() {
		return new Message(33792);
	}

	@Override
	public void handleError(Throwable e) {
		this.service.reset();		
	}

    @Override
    public String toString()
    {
        return this.describe()+" state: " +  this.state;
    }

	@Override
	public String getStateName() {
		return "renewing";
	}
}
