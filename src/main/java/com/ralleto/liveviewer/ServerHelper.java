/*
 * Runs a background polling loop for one RemoteServer, given through setRemoteServer before the
 * thread starts. On each pass it walks the server's cameras by index and drives each
 * CameraStreamingHandle's status. Connecting or failed cameras get connected, disconnecting ones
 * get disconnected, and connected cameras whose stream profile changed are reconnected. The loop
 * ends on close() or logout and then sets the static isStop flag.
 */
package com.ralleto.liveviewer;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.util.Toolkit;

public class ServerHelper extends Thread {
    private RemoteServer      server;
    private boolean           running;
    public static boolean isStop = false;
    
    public void setRemoteServer(RemoteServer server) {
    	this.server = server;
    }
    
    public void addRemoteServer(RemoteServer server){
    }
    
    public boolean isRunning() {
        return running;
    }
    
    public void close() {
        running = false;
    }
    
    @Override
    public void run() {
        int countCam;
        CameraStreamingHandle streamingHandle;
        
        running = true;
        isStop=false;
        while (running) {
        	
        	// Logout ends the thread at once rather than waiting for close().
        	if (server.isLogout) {
        		break;
        	}
        	
        	// With no player yet, the loop retries straight away, skipping the camera pass and the
        	// 100 ms pause.
        	if (server.getLiveViewPlayer() == null) {
    			continue;
    		}
    		
            for (countCam = 0; countCam < server.cameraSize(); countCam++) {
            	
            	try {
                    sleep(10);
                } catch (InterruptedException ie) {
                	
                }              	

            	streamingHandle = server.getCameraStreamingHandle(countCam);
            	if (streamingHandle == null
            			|| (server.getCamSupportProfile(countCam) == false && !Toolkit.isSingleView))
            	{
            		continue;
            	}
            	int camstatus = streamingHandle.GetCameraStatus();

                // Checked after each camera so close() takes effect mid-sweep instead of after the
                // whole list.
                if (!running) {
                	break;
                }
                										
                if ((camstatus == CameraStreamingHandle.CameraConnecting || camstatus == CameraStreamingHandle.CameraConnectFail)
    					&& !streamingHandle.GetConnectStatus())
    			{
					server.connectCamera(countCam);
					if(streamingHandle.GetCameraStatus() == CameraStreamingHandle.CameraConnecting)
					{
						streamingHandle.SetCameraStatus(CameraStreamingHandle.CameraConnected);
						streamingHandle.SetConnectStatus(true);
						streamingHandle.SetPreCameraStreamProfile(streamingHandle.GetCameraStreamProfile());
					}
					else if(streamingHandle.GetCameraStatus() == CameraStreamingHandle.CameraDisconnecting)
					{
						streamingHandle.SetConnectStatus(true);
					}
				}
				else if (camstatus == CameraStreamingHandle.CameraDisconnecting &&
    				streamingHandle.GetConnectStatus())
    			{
					server.disconnectCamera(countCam);
					streamingHandle.SetCameraStatus(CameraStreamingHandle.CameraDisconnected);
					streamingHandle.SetConnectStatus(false);
    			}
				else if (streamingHandle.GetConnectStatus() && 
						 streamingHandle.GetPreCameraStreamProfile() != streamingHandle.GetCameraStreamProfile())
				{
						int ret;
						ret = server.disconnectCamera(countCam);
						// The camera is reconnected and its profile recorded only when disconnect
						// returns 0. On any other result the status is left as is, so the same
						// profile mismatch is retried on the next pass.
						if(ret == 0)
						{	
							server.connectCamera(countCam);
							streamingHandle.SetCameraStatus(CameraStreamingHandle.CameraConnected);
							streamingHandle.SetPreCameraStreamProfile(streamingHandle.GetCameraStreamProfile());
						}						
				}
            }

            try {
                sleep(100);
            } catch (InterruptedException ie) {
            }
        }

        // Static, so it reflects whichever ServerHelper finished last.
        isStop = true;
       	running = false;
    }
}
