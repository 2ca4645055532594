/*
 * Fans responses out to the registered command processors. createProcessor registers a new
 * processor with this handler as its listener, addResponse hands each response to every registered
 * processor, and removeProcessor unregisters one and stops it. The list is synchronized, and each
 * add, iteration and removal also holds the list's monitor, so no response is delivered while the
 * list is changing.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.alnolix.rba_sdk.EventHandlerInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventCallbackHandler implements RbaOperation.MessageNotification, EventHandlerInterface {
	private static final Logger logger = LoggerFactory.getLogger(EventCallbackHandler.class);
	private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, EventCallbackHandler.class.getName());

	private final IngenicoRbaWrapper wrapper;
	private final List<CommandProcessor> processors;

	public EventCallbackHandler(IngenicoRbaWrapper wrapper) {
		this.wrapper = wrapper;
	    // Iterating a synchronized list still needs a lock on the list itself, which addResponse
	    // takes.
	    this.processors = Collections.synchronizedList(new ArrayList<CommandProcessor>());
	}

	
	/**
	 * className only labels the debug log. The processor starts receiving responses as soon as it
	 * is added.
	 */
	public CommandProcessor createProcessor(ResponseHandler responseHandler, String className) {
		CommandProcessor processor = new CommandProcessor(responseHandler);
		processor.setListener(this);

		synchronized(this.processors) {
			this.processors.add(processor);
			commerceLogger.debug("added processor (source = {}) to EventCallbackHandler - {} (processors_size = {})", className, processor.hashCode(), processors.size());
		}
		
		return processor;
	}
	
	/**
	 * The chain is not registered in the processor list, so addResponse never reaches it.
	 */
	public ResponseHandlerChain createResponseHandlerChain(ResponseHandler responseHandler, String className) {
		ResponseHandlerChain chain = new ResponseHandlerChain(responseHandler);
		commerceLogger.debug("created response handler chain (source = {})", className);
		return chain;
	}

	/** Hands a reader's answer to every processor kept here. */
	public void addResponse(Response response) {
		synchronized(this.processors) {
			// Each processor receives the same Response object, in list order.
			for (CommandProcessor processor : processors) {
				processor.addResponse(response);
			}
		}
	}

	public void removeProcessor(CommandProcessor processor, String className) {
		synchronized(this.processors) {
			// Removing a processor that is not in the list leaves the list unchanged.
			this.processors.remove(processor);
			commerceLogger.debug("removed processor (source = {}) from EventCallbackHandler - {} (processors_size = {})", className, processor.hashCode(), processors.size());
		}
		
		// stop() runs after the lock is released, so delivery to the other processors does not
		// wait on it.
		processor.stop();
	}
}
