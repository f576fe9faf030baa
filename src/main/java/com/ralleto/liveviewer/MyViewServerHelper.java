/*
 * Keeps cameras spread over several remote servers in line with their requested state. Servers are
 * registered with addMyViewServer, and cameras are registered with addMyViewCameraNpID as (server
 * id, extended ID) pairs. run() loops about once a second, pairs each camera with its server by id
 * and applies the connect, disconnect and profile-change reconnect rules to that camera's
 * streaming handle. Type-5 servers are driven by the extended ID, the others by an NpID built from
 * it. close() ends the loop, and afterwards the static isStop flag is true.
 */
package com.ralleto.liveviewer;

import android.util.Pair;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.sdk.NpID;
import com.ralleto.util.Toolkit;

import java.util.ArrayList;
import java.util.List;

public class MyViewServerHelper extends Thread {
    private boolean running;
    /**
     * Static and shared by all instances; set false when run starts and true once the loop exits,
     * so other code can poll for shutdown.
     */
    public static boolean isStop = false;
    
    List<RemoteServer> myViewServerList;
    /**
     * Each pair holds the owning server's id and the camera's extended ID; duplicates are kept as
     * separate entries.
     */
    List<Pair <String, NpIDExtSerializable>>  myViewCameraList;
    
    public MyViewServerHelper() {
    	myViewServerList = new ArrayList<RemoteServer>();
    	myViewCameraList = new ArrayList<Pair <String, NpIDExtSerializable>>();
    }
    
    public boolean isRunning() {
        return running;
    }
    
    public void close() {
        running = false;
    }
    
    public final void addMyViewServer(RemoteServer server)
    {
    	myViewServerList.add(server);
    }  
    
    public final void addMyViewCameraNpID(String serverId, NpIDExtSerializable id) 
    {
    	Pair<String, NpIDExtSerializable> cameraItem = new Pair<String, NpIDExtSerializable>(serverId, id);
    	myViewCameraList.add(cameraItem);
    }
    
    public final int getMyViewCameraNpIDSize() 
    {
    	return myViewCameraList.size();
    }
    
    public final void resetMyViewCameraNpIDList()
    {
    	// A fresh list is assigned rather than clearing the old one, so a sweep already iterating
    	// still holds the list it read.
    	myViewCameraList = new ArrayList<Pair <String, NpIDExtSerializable>>();
    }
    
    @Override
    public void run()
    {
    	running = true;
    	isStop=false;
    	RemoteServer myViewServer;
    	NpIDExtSerializable myViewCameraItem;
    	NpID myViewNpid;

    	while(running)
    	{
    		// Size is re-read on every pass, so cameras added during a sweep are visited in the
    		// same sweep.
    		for(int i = 0; i< myViewCameraList.size(); i++)
    		{
    			myViewCameraItem = null;
    			myViewServer = null;
    			myViewNpid = null;
    			
    			//find corresponding remote server
    			int j = 0;
    			// Linear search; the first server whose non-null id equals the pair's server id
    			// wins, and null ids on either side never match.
    			for( j = 0; j< myViewServerList.size(); j++)
    			{
    				if(myViewServerList.get(j).getServerId()!=null && myViewCameraList.get(i).first != null &&
    				    myViewServerList.get(j).getServerId().compareTo(myViewCameraList.get(i).first)==0)
    				{
    					break;
    				}

    			}
    			// j equals the list size only when no server matched, e.g. with 3 servers and no
    			// match j ends at 3, and the camera is skipped.
    			if(j!=myViewServerList.size())
    			{
    				myViewServer = myViewServerList.get(j);
    			
	
					// Servers without a player or already logged out are left untouched for this
					// sweep.
					if (myViewServer.getLiveViewPlayer() != null
		        			&& myViewServer.isLogout == false)
			        {
							
							try {
					            sleep(10);
					        } catch(InterruptedException e){
					        } 
							
							CameraStreamingHandle streamingHandle = null;
							// Type-5 servers take the extended ID directly; the other servers need
							// an NpID whose central and local IDs are cast down to int.
							if(myViewServer.getServerType() == 5)
							{
								myViewCameraItem = myViewCameraList.get(i).second;
								streamingHandle = myViewServer.getCameraStreamingHandleByExtID(myViewCameraItem);
								// A camera with no handle is skipped. A camera without profile
								// support is also skipped unless Toolkit.isSingleView is set.
								if (streamingHandle == null
					        			|| (myViewServer.getCamSupportProfileByIdExt(myViewCameraItem) == false && !Toolkit.isSingleView))
					    		{
									continue;
					    		}
							}
							else
							{
								myViewNpid = new NpID();
								myViewNpid.centralID = (int)myViewCameraList.get(i).second.centralID;
								myViewNpid.localID = (int)myViewCameraList.get(i).second.localID;
								
								streamingHandle = myViewServer.getCameraStreamingHandleByID(myViewNpid);
								if (streamingHandle == null
					        			|| (myViewServer.getCamSupportProfileById(myViewNpid) == false && !Toolkit.isSingleView))
					    		{
									continue;
					    		}
							}	
			    			
							// CameraConnecting or CameraConnectFail while disconnected triggers a
							// connect. CameraDisconnecting while connected triggers a disconnect
							// and sets CameraDisconnected. A connected camera whose profile changed
							// is reconnected: it becomes CameraConnected when connect returns 0,
							// otherwise CameraConnecting.
							int camstatus = streamingHandle.GetCameraStatus();
							// The branches below mirror each other; they differ only in whether
							// the extended ID or the NpID is passed to the server calls.
							if (myViewServer.getServerType()==5)
				    		{
								if ((camstatus == CameraStreamingHandle.CameraConnecting || camstatus == CameraStreamingHandle.CameraConnectFail)
										&& !streamingHandle.GetConnectStatus())
				    			{
									myViewServer.myViewconnectCamera(myViewCameraItem);
									
									// Status is read again after connecting. CameraConnecting
									// becomes CameraConnected, is marked connected and has its
									// profile recorded. CameraDisconnecting is only marked
									// connected, and any other value stays disconnected.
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
									myViewServer.myViewdisconnectCamera(myViewCameraItem);
									streamingHandle.SetCameraStatus(CameraStreamingHandle.CameraDisconnected);
									streamingHandle.SetConnectStatus(false);
				    			}
								else if (streamingHandle.GetConnectStatus() && 
										 streamingHandle.GetPreCameraStreamProfile() != streamingHandle.GetCameraStreamProfile())
								{
									myViewServer.myViewdisconnectCamera(myViewCameraItem);
									// A return of 0 means the reconnect worked. Any other value
									// puts the camera back to CameraConnecting, so the first rule
									// retries it on a later sweep.
									if (myViewServer.myViewconnectCamera(myViewCameraItem) == 0)
									{
										streamingHandle.SetCameraStatus(CameraStreamingHandle.CameraConnected);
										streamingHandle.SetPreCameraStreamProfile(streamingHandle.GetCameraStreamProfile());
									}
									else
									{
										streamingHandle.SetCameraStatus(CameraStreamingHandle.CameraConnecting);
									}
								}
				    		}
							else
							{
								if ((camstatus == CameraStreamingHandle.CameraConnecting || camstatus == CameraStreamingHandle.CameraConnectFail)
										&& !streamingHandle.GetConnectStatus())
				    			{
									myViewServer.myViewconnectCamera(myViewNpid);
									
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
									myViewServer.myViewdisconnectCamera(myViewNpid);
									streamingHandle.SetCameraStatus(CameraStreamingHandle.CameraDisconnected);
									streamingHandle.SetConnectStatus(false);
				    			}
								else if (streamingHandle.GetConnectStatus() && 
										 streamingHandle.GetPreCameraStreamProfile() != streamingHandle.GetCameraStreamProfile())
								{
									myViewServer.myViewdisconnectCamera(myViewNpid);
									if (myViewServer.myViewconnectCamera(myViewNpid) == 0)
									{
										streamingHandle.SetCameraStatus(CameraStreamingHandle.CameraConnected);
										streamingHandle.SetPreCameraStreamProfile(streamingHandle.GetCameraStreamProfile());
									}
									else
									{
										streamingHandle.SetCameraStatus(CameraStreamingHandle.CameraConnecting);
									}
								}
							}
			        }
    			}
    		}	 		
    		
    		try 
    		{
				// One-second pause between full sweeps over all cameras.
				sleep(1000);
			} catch (InterruptedException e) 
			{}   
    	}
    	
    	// Reached only after close() clears running, because no path inside the loop breaks out.
    	isStop = true;
    	running = false;
    }
}
