/*
 * Probes whether a service's host name is free. Starting from PROBING_1, each outgoing message
 * asks an ANY-type question for the host name and carries the service's records as additional
 * records. Incoming queries are answered with the same kind of question for the queried name, plus
 * an SRV record built from the request's priority, weight and port and the service's host name.
 * Each advance steps the state, and when the new phase is not 1 the prober cancels and the service
 * starts its announcer.
 */
package net.belvelio.task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import dns.DnsClass;
import dns.DnsType;
import dns.ServiceState;
import mdns.Message;
import mdns.Question;
import mdns.Record;
import mdns.Request;
import mdns.Service;

/**
 * The Service Prober checks if the desired service name is avaliable and sends probe messages.
 * <p/>
 */
public class Prober extends StateTask {
    @SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(Prober.class.getName());

    public Prober(Service service) {
       super(service, StateTask.DEFAULT_CACHE);
       state = ServiceState.PROBING_1;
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
    	return "Prober("+(this.service != null ? this.service.name : "")+")";
    }

    @Override
    public void advance() {
        state = state.next();
        boolean done = state.phase == 1;

        if ( ! done) {
            cancel();
            this.service.startAnnouncer();
        }
    }

	@Override
	public Message addAnswers(Message out) throws IOException {
        out.addQuestion(Question.newQuestion(this.service.records.hostName, DnsType.TYPE_ANY, DnsClass.CLASS_IN, false));
    	// Passes false where the announcer and renewer pass true to getAnswers, and the records go
    	// into the additional section rather than the answers.
    	ArrayList<Record> ansList = this.service.records.getAnswers(DnsClass.CLASS_ANY, false, cache);
    	for (Record r : ansList)
    	{
    		out = this.addAdditional(out, r);
    	}
    	return out;
	}

	@Override
	public Message answerQuery(Request queryRequest, Message in) throws IOException 
	{
		// The SRV record takes this task's cache value and points at the service's host name, not
		// at the queried name.
		Record ansRecord = new Record.SrvRecord(queryRequest.getName(), DnsClass.CLASS_IN, false, cache, queryRequest.priority, queryRequest.weight, queryRequest.port, this.service.records.hostName);
        in = this.addQuestion(in, Question.newQuestion(queryRequest.getName(), DnsType.TYPE_ANY, DnsClass.CLASS_IN, false));
        in = this.addAdditional(in, ansRecord);
        return in;
	}

	@Override
	public boolean canCancel() {
		return !this.service.hasConflict() && !this.service.isClosing();
	}

	@Override
	public Message createMessage() {		
		// Creates messages with 0, where the other tasks pass 33792.
		return new Message(0);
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
		return "probing";
	}

}
