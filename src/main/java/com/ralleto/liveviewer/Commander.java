/*
 * Worker thread that drains a queue of Command objects added by addCommand, checking every 500 ms
 * while the queue is empty. Controls 101 and 201 are taken off with no effect. Control 301
 * repeats: each pass waits about 3.5 seconds, clears the server's isDoClicked flag and is queued
 * again. setRemoteServer must be called before a 301 arrives.
 */
package com.ralleto.liveviewer;

import java.util.Vector;

public class Commander extends Thread {
	private Vector<Command> queue;
	private volatile boolean running;
	private RemoteServer server;
	
	protected Commander(String threadName) {
		queue = new Vector<Command>();
	}
	
	public void setRemoteServer(RemoteServer server) {
		this.server = server;
	}
	
	public void addCommand(Command command) {
		queue.addElement(command);
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void close() {
		running = false;
	}

	@Override
	public void run() {
		Command cmd;
		running = true;
		
		int timecounter =0;
		
		while (running) {
			if (queue.isEmpty()) {
				try {
					sleep(500L);
				} catch (InterruptedException e) {}					
				continue;
			}
			
	        // The head is read and then removed in two calls, each atomic on its own through
	        // Vector.
	        cmd = queue.elementAt(0);
	        if (cmd == null)
	        	continue;
	        
			queue.removeElementAt(0);
			
			try {
				if (cmd.getControl() == 201 || cmd.getControl() == 101) {
					// no action for these commands
				} else if (cmd.getControl() == 301) {
					    sleep(3000);
						if(server.isDoClicked)
						{
						    server.isDoClicked = false;
						    timecounter = 0;
						}
						if(timecounter > 1000)
							timecounter = 0;
						sleep(501);
						timecounter+=501;
						// requeue so the command repeats
						addCommand(cmd);
				}
			} catch (Exception e) {
				// Exceptions are printed, and the loop keeps serving the queue.
				System.out.println("<Error> [Commander.run()] [Exception ex] msg=" + e);
			} catch (OutOfMemoryError e) {	
				System.gc();
				System.out.println("<Error>  [Commander.run()] [OutOfMemoryError ex] msg="+e);
			}
		}
	
		running = false;
	}
}
