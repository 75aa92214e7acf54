/*
 * Announces a service's records as a StateTask. It starts in ANNOUNCING_1 with the default cache
 * value, puts every answer record of the service into outgoing messages and answers incoming
 * queries from the same records. Each advance moves the state forward. When the new state's phase
 * is not 2, the task stops its timers, cancels and asks the service's TaskStarter to start its
 * renewer.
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
import mdns.TaskStarter;

public class Announcer extends StateTask {
	
    @SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(Announcer.class.getName());

    public Announcer(Service service) {
       super(service, StateTask.DEFAULT_CACHE);
       state = ServiceState.ANNOUNCING_1;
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
    	return "Announcer("+(this.service != null ? this.service.name : "")+")";
    }

    @Override
    public void advance() {
        state = state.next();
        // While the next state stays in phase 2, the task keeps running.
        boolean done = state.phase == 2;

        if ( ! done) {
            cancel();
            TaskStarter.Factory.getInstance().getStarter(this.service).startRenewer();
        }
    }
    
    @Override
    public Message addAnswers(Message out) throws IOException
    {
    	ArrayList<Record> ansList = this.service.records.getAnswers(DnsClass.CLASS_ANY, true, this.cache);
    	for (Record answer : ansList.toArray(new Record[] {}))
    	{
    		// addAnswer may return a different Message, so out is reassigned on every record.
    		out = this.addAnswer(out, null, answer);
    	}
    	return out;
    } 

    @Override
    public Message answerQuery(Request queryRequest, Message in) throws IOException
    {
    	// The request is matched against the service's records using this task's cache value.
    	Record [] answers =  queryRequest.getAnswers(DnsClass.CLASS_ANY, true, this.cache, this.service.records).toArray(new Record[] {});
    	for (Record answer : answers)
    	{
    		in = addAnswer(in, null, answer);
    	}
    	return in;
    }
    
    @Override
    public boolean canCancel() {
        // Can be cancelled only while the service has no conflict and is not closing.
        return !this.service.hasConflict() && !this.service.isClosing();
    }

	@Override
	public Message createMessage() {
		return new Message(33792);
	}

	@Override
	public void handleError(Throwable e) {
		// Any error resets the whole service rather than only this task.
		this.service.reset();	
	}

    @Override
    public String toString()
    {
        return this.describe()+" state: " +  this.state;
    }

	@Override
	public String getStateName() {
		return "announcing";
	}
}
