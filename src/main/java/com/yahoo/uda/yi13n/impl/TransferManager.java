/*
 * Tracks every logging file on disk as a YI13NFileState in a dictionary keyed by path and decides
 * which ones to hand to the uploader or delete. forceRefresh must run first: it fills the
 * dictionary from the VNode provider's file listing and creates the comparator, both of which
 * processFiles relies on. New files arrive as VNodeDataProvider notifications, and upload results
 * arrive as Uploader notifications; both run on the shared queue and update file states before
 * calling processFiles. processFiles walks the files in comparator order, fires uploads while
 * slots and network allow, and deletes finished files or surplus ones.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import analytics.uploader.FileNameComparator;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.com.yahoo.uda.yi13n.util.Constants;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.FileToBeUploadedData;
import com.yahoo.uda.yi13n.internal.FileUploadStatusData;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.ReachabilityData;
import com.yahoo.uda.yi13n.internal.Utils;
import com.yahoo.uda.yi13n.internal.VNodeData;
import com.yahoo.uda.yi13n.internal.YI13NFileState;

import java.util.Comparator;
import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.Properties;
import java.util.Set;

/**
 * Keeps track of the logging files on disk and dispatches them to the uploader.
 */
public class TransferManager extends ProviderBase implements Observer.OnDataChangeObserver {
    public static final String TAG = "TransferManager";
    /**
     * mCurrentUploadCount counts uploads fired but not yet answered by the uploader; processFiles
     * starts a new one only while it is below mMaxUploadCount.
     */
    public int mMaxUploadCount = 10;
    public int mCurrentUploadCount = 0;
    /**
     * Number of files found on disk by the first sync, reported to the forceRefresh callback.
     */
    public int mNumOfLegacyFiles;
    public VNodeDataProvider mVNodeDataProvider;
    public ReachabilityDataProvider mReachabilityDataProvider;
    public ReachabilityData mReachabilityData;
    /**
     * Path to state map, null until forceRefresh has run; entries leave it only when removeState
     * deletes the file.
     */
    public HashMap<String, YI13NFileState> mFileUploadStatusDictionary;
    public Comparator mComparator;
    public boolean synced = false;
    public int mMaxFileCount;
    public static final int DEFAULT_MAX_FILE_COUNT = 1500;

    /**
     * The constructor.
     * 
     * @param name The provider name.
     * @param queue The queue shared by the sdk.
     * @param properties The properties that are defined in the configurations.
     * @param context The global context.
     */
    public TransferManager(String name, QueueBase queue, Properties properties, Context context,
            VNodeDataProvider vNodeDataProvider, ReachabilityDataProvider reachabilityDataProvider) {
        super(name, queue, properties, context);
        mVNodeDataProvider = vNodeDataProvider;
        mReachabilityDataProvider = reachabilityDataProvider;
        // A missing key or an unparsable value leaves mMaxFileCount at 0, which the check below
        // turns into the default.
        try {
            if (properties.containsKey("YI13NConfigOptionMaxFileCount")) {
                mMaxFileCount = Integer.parseInt(mProperties.get("YI13NConfigOptionMaxFileCount").toString());
            }
        } catch (Exception ex) {
        	Logger.e(TAG, "Max file count value not passed in correctly");
        }
        // Zero or negative configured counts also fall back to 1500.
        if (mMaxFileCount <= 0) {
        	mMaxFileCount = DEFAULT_MAX_FILE_COUNT;
        }
    }
    
    public void forceRefresh(final Callback.TMForceRefreshCallback refreshCallback) {
    	this.runAsync(new Runnable() {
    		@Override
    		public void run() {
    			// The disk scan happens once; later calls only report the count and reprocess.
    			if (!synced) {
    				mFileUploadStatusDictionary = new HashMap<String, YI13NFileState>();
    				mComparator = new FileNameComparator(TransferManager.this);
    	        	Logger.d(TAG, "Syncing from disk to in-memory dictionary");
    	        	for (String filePath : mVNodeDataProvider.lsLoggingFiles()) {
    	        		mFileUploadStatusDictionary.put(filePath, new YI13NFileState(filePath, "TEST!!!!!", YI13NFileState.State.Waiting, 0, 0));
    	        		Logger.d(TAG, "File added to the dictionary " + filePath);
    	        	}
    	        	// Every file found here starts as Waiting with zero retry counters.
    	        	mNumOfLegacyFiles = mFileUploadStatusDictionary.size();
    	        	synced = true;
    	        }
    			if(refreshCallback != null) {
    				refreshCallback.onCompleted(0, mNumOfLegacyFiles);
    			}
    			// Runs on every call, so a refresh also restarts any waiting uploads.
    			processFiles();
    		}
    	});
    }
    
    @Override
    public void onReceived(final ProviderBase sender, final DataCapsuleBase dataCapsule) {
        this.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                	if (sender instanceof Uploader) {
                        Logger.d(TAG, "Received notification from uploader");
                        FileUploadStatusData fileUploadStatusData = (FileUploadStatusData) dataCapsule;
                        // The uploader reports by file name, which must match the dictionary key
                        // given in fireUpload.
                        YI13NFileState fileState = mFileUploadStatusDictionary.get(fileUploadStatusData.mFileName);
                        if (fileUploadStatusData.mStatusCode == 200) {
                            fileState.setState(YI13NFileState.State.Done);
                            // A finished upload frees its slot, and processFiles is called at once
                            // so the next waiting file can take it.
                            mCurrentUploadCount--;
                            processFiles();
                        } else {
                            // The retry counter starts at 0, so the file goes back to Waiting
                            // until the counter reaches 6; the failure after that marks it Error
                            // and logs an internal event.
                            if (fileState.getUploadRetryCounter() < 6) {
                                fileState.setState(YI13NFileState.State.Waiting);
                                fileState.increaseUploadCounter();
                            } else {
                                fileState.setState(YI13NFileState.State.Error);
                                PageParams pageParams = new PageParams();
                                pageParams.addPair("fileName", Utils.isEmpty(fileState.getFileName()) ? "" : fileState.getFileName());
                                YI13NImpl.getInstance().logInternal("6 times of uploading all failed", pageParams);
                            }
                            // To remove old and bad files when file age > 2 days, which means the file can never be uploaded successfully
                        	if(fileUploadStatusData.mStatusCode == -1) {
	                        	long currentTime = System.currentTimeMillis();
	                        	long fileCreatedTime;
	                            try {
	                            	fileCreatedTime = Long.parseLong(fileState.getFileName().substring(
	                            		0, fileState.getFileName().indexOf(".YI13N")));
	                            } catch (Exception e) {
	                            	// fall back to the current time when the file name holds no timestamp
	                            	fileCreatedTime = currentTime;
	                            }
	                            
	                            // Only files older than two days are marked Remove; the next
	                            // processFiles pass deletes them.
	                            if(currentTime - fileCreatedTime > Constants.ONE_DAY_MILLISECONDS * 2) {
	                            	fileState.setState(YI13NFileState.State.Remove);
	                            	PageParams pageParams = new PageParams();
	                            	pageParams.addPair("fileName", Utils.isEmpty(fileState.getFileName()) ? "" : fileState.getFileName());
	                            	YI13NImpl.getInstance().logInternal("old and bad", pageParams);
	                            }
                        	}
                            // Failure frees the slot too, but no processFiles call follows here;
                            // retries wait for the next trigger.
                            mCurrentUploadCount--;
                        }
                    } else if (sender instanceof VNodeDataProvider) {
                        Logger.d(TAG, "Received notification from vnode data provider");
                    	VNodeData vNodeData = (VNodeData) dataCapsule;
                        String vNodeFile = vNodeData.mFileName;
                        // Files without the ".YI13N" suffix are ignored, though processFiles still
                        // runs.
                        if(vNodeFile.endsWith(".YI13N")) {
                        	mFileUploadStatusDictionary.put(vNodeFile, new YI13NFileState(vNodeFile, "TEST!!!!!", YI13NFileState.State.Waiting, 0, 0));
                        	Logger.d(TAG, "File has been added to the dictionary with waiting state : " + vNodeData.mFileName);
                        } 
                        processFiles();
                    } else {
                        Logger.e(TAG, "Unknown notification received");
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, "Exception happened when handling callback", ex);
                }
            }
        });
    }
    
	public void processFiles() {
    	try {
	    	Logger.d(TAG, "Process files has been called");
	    	// Empty dictionary means nothing to upload or delete.
	    	if (!mFileUploadStatusDictionary.isEmpty()) {
	    		// Sorting has to be there for priority gaurantee.
	    		Set<String> filePaths = mFileUploadStatusDictionary.keySet();
	    		// Keys are copied into a priority queue, so removing dictionary entries inside the
	    		// loop does not disturb iteration; polling yields files in mComparator order.
	    		PriorityQueue<String> sortedQueueByFileCreationTime = new PriorityQueue<String>(mFileUploadStatusDictionary.size(), mComparator);
	    		for (String filePath : filePaths) {
	    			sortedQueueByFileCreationTime.offer(filePath);
	    		}
	    		int fileCountExceeded = 0;
	    		// When the count exceeds the limit, a quarter of the limit is added as headroom:
	    		// with 1500 allowed and 1600 tracked, 100 + 375 = 475 files are targeted.
	    		if (mFileUploadStatusDictionary.size() - mMaxFileCount > 0) {
	    			fileCountExceeded = mFileUploadStatusDictionary.size() - mMaxFileCount + mMaxFileCount / 4;
	    		}
	    		if (fileCountExceeded > 0) {
	    			Logger.d(TAG, "GOING TO DELETE FILES. POTENTIAL NUM :" + fileCountExceeded);
	    		}
	    		boolean checkedReachability = false; 
	    		while (!sortedQueueByFileCreationTime.isEmpty()) {
	    			String filePath = sortedQueueByFileCreationTime.poll();
	    			YI13NFileState fileState = mFileUploadStatusDictionary.get(filePath);
	    			Logger.d(TAG, "In the Loop file :" + fileState.getFileName() + fileState.getState());
	    			switch (fileState.getState()) {
	    				case Waiting:
		    				if (mCurrentUploadCount < mMaxUploadCount) {
		    					// Reachability is refreshed at most once per pass, and only when a
		    					// Waiting file has a free upload slot.
		    					if (!checkedReachability) {
		    						// Force refresh to get the latest status in sync.
		    						mReachabilityDataProvider.forceRefreshSync();
		    						mReachabilityData = (ReachabilityData) mReachabilityDataProvider.getData();
		    						checkedReachability = true;
		    					}
		    					if (mReachabilityData.mIsNetworkReachable) {
		    						fireUpload(filePath);
			    					mCurrentUploadCount++;
			    					fileState.setState(YI13NFileState.State.InProgress);
			    					// An upload also counts against the excess, and continue skips
			    					// the deletion below so an uploading file is never removed.
			    					fileCountExceeded--;
			    					continue;
		    					} else {
		    						Logger.d(TAG, "No connection at this time, we would just skip the upload");
		    					}
		    				} 
		    				// A Waiting file that could not be uploaded, for lack of a slot or
		    				// network, is deleted while the excess lasts, so the first files in
		    				// comparator order go first.
		    				if (fileCountExceeded > 0) {
		    					fileState.setState(YI13NFileState.State.Remove);
		    					Logger.d(TAG, "DISK FULL. Need to delete file " + fileState.getFileName());
		    					removeState(fileState);
		    					fileCountExceeded--;
		    					PageParams pageParams = new PageParams();
		    					pageParams.addPair("fileName", fileState.getFileName());
		    					YI13NImpl.getInstance().logInternal("DISK FULL. Need to delete file", pageParams);
		    				}
		    				break;
	    				// Done falls through into Remove, so a finished file is deleted in the
	    				// same pass.
	    				case Done:
	    					fileState.setState(YI13NFileState.State.Remove);
	    				// A Remove state set by the age check in onReceived is handled here.
	    				case Remove:
	    					removeState(fileState);
	    					break;
	    				case Error: 
	    					Logger.e(TAG, "Encountered a file with error state : " + fileState.getFileName());
	    					PageParams pageParams = new PageParams();
	    					pageParams.addPair("fileName", fileState.getFileName());
	    					break;
	    				default: break;
	    			}
	    		}
	    	}
    	} catch (Exception ex) {
    		Logger.e(TAG, "Process files encountered some issues", ex);
    	}
    }
	
	/**
	 * Deletes the file through the VNode provider and drops its dictionary entry only if deletion
	 * succeeded, so a failed removal is retried on a later pass.
	 */
	public final void removeState(YI13NFileState state) {
		// Give up and mark the file as failed after three unsuccessful removal attempts.
		if (state.getRemoveRetryCounter() < 3) {
			if (mVNodeDataProvider.removeFile(state.getFileName())) {
				mFileUploadStatusDictionary.remove(state.getFileName());
			} else {
				state.increaseRemoveCounter();
			}
		} else {
			state.setState(YI13NFileState.State.Error);
		}
    }
	
	/**
	 * Observers are notified synchronously with the file path and its current upload retry count;
	 * the caller marks the state InProgress and counts the slot.
	 */
	public void fireUpload(String filePath) {
    	Logger.d(TAG, "File will be uploaded" + filePath);
    	YI13NFileState fileState = mFileUploadStatusDictionary.get(filePath);
    	FileToBeUploadedData fileToUpload = new FileToBeUploadedData(filePath, fileState.getUploadRetryCounter());
    	for (Observer.OnDataChangeObserver observer : mObservers) {
            observer.onReceived(this, fileToUpload);
        }
    }
	
	/**
	 * Lowering the cap below the current count starts no new uploads until enough replies arrive.
	 */
	public void setMaxUploadCount(int count) {
		mMaxUploadCount = count;
	}
}
