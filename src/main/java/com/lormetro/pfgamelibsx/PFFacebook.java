/*
 * Connects the game's native code to the Facebook SDK. Each public static method starts a login, a
 * logout, a Graph request, an FQL query or a web dialog, and each result goes back through one of
 * the native callbacks declared at the top. Requests and dialogs are started on the Android UI
 * thread with runOnUiThread, and every native callback is posted to the cocos2d-x GL thread with
 * runOnGLThread. All methods share the process-wide active Session and cast
 * Cocos2dxActivity.getContext() to Cocos2dxActivity, so that context must be a Cocos2dxActivity.
 * Requests read Session.getActiveSession() when they are built, so they use whatever session is
 * active at that moment.
 */
package com.lormetro.pfgamelibsx;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class PFFacebook {

	// Native APIs
    private static native void userDataOk(String userData);
    /**
     * The failure callbacks carry no details; each request callback calls its Fail function
     * whenever the Response holds an error, and its Ok function with the response JSON text
     * otherwise.
     */
    private static native void userDataFail();
    
    private static native void friendsDataOk(String friendsData);
    private static native void friendsDataFail();
    
    /**
     * queryId is the same value the caller passed to requestFQLQuery, so native code can match a
     * result to its query.
     */
    private static native void fqlQueryOk(int queryId, String queryResult);
    private static native void fqlQueryFail();
    
    private static native void logoutCompleted();
    /**
     * status is one of POST_STORY_OK, POST_STORY_CANCELLED, POST_STORY_CLOSED or POST_STORY_FAIL,
     * chosen in postStory's dialog listener.
     */
    private static native void postStoryCompleted(String status);
    
    /**
     * status is SEND_INVITE_OK, SEND_INVITE_CANCELLED or SEND_INVITE_FAIL; facebookIds holds the
     * recipient ids found in the dialog result and may be empty.
     */
    private static native void sendInviteCompleted(String status, String []facebookIds);

    /**
     * Only starts PFFacebookLoginActivity and returns; no result is reported from here.
     * FLAG_ACTIVITY_NEW_TASK is set because the activity is started from the context returned by
     * getContext.
     */
    public static void login() {
    	Intent login = new Intent(Cocos2dxActivity.getContext(), PFFacebookLoginActivity.class);
    	login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	Cocos2dxActivity.getContext().startActivity(login);
    }

    /**
     * The token is cleared only when a session exists and is not already closed, but
     * logoutCompleted is posted to the GL thread in every case, even when there was nothing to
     * close.
     */
    public static void logout() {
    	Log.d("PLAYFIRST","Logging out");
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
        
        Cocos2dxActivity mainActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        mainActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				logoutCompleted();				
			}
        });
    }
    
    /**
     * Unlike logout, this closes the session without clearing the stored token and sends no
     * callback to native code.
     */
    public static void closeSession() {
    	Session session = Session.getActiveSession();
    	if (session != null) {
    		session.close();
    	}
    }

    /**
     * False when there is no active session; otherwise true only if the session's state counts as
     * opened.
     */
    public static boolean isLoggedIn() {
    	Session session = Session.getActiveSession();
    	return session == null ? false : session.getState().isOpened();
    }
    
    /**
     * Fetches the current user's profile with a /me request on the active session. The callback
     * turns the whole Graph object into JSON text for userDataOk, or calls userDataFail when the
     * response carries an error.
     */
    public static void requestUserData() {
    	Log.d("PLAYFIRST", "Request user data");
    
    	// Send request to get user data
    	Request.GraphUserCallback gcb = new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
            	final Cocos2dxActivity mainActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
            	
            	if (response.getError() != null) {
            		mainActivity.runOnGLThread(new Runnable() {
						public void run() {
							userDataFail();   			
						}
            		});
            	} else {
                    GraphObject graphObject = response.getGraphObject();

                    // The inner JSON object is forwarded whole, and native code does all parsing;
                    // the GraphUser argument is not used.
                    JSONObject jsonObject = graphObject.getInnerJSONObject();
                	// The string is built on the callback's thread and held in a final local so
                	// the GL-thread Runnable can capture it.
                	final String jsonString = jsonObject.toString();
                	        		
            		mainActivity.runOnGLThread(new Runnable() {
						public void run() {
							userDataOk(jsonString);
						}
					});
            	}
            } 
      	};
  
    	// The active session is read here, when the request is built, not later when it runs on
    	// the UI thread.
    	final Request request = Request.newMeRequest(Session.getActiveSession(), gcb);
        final Cocos2dxActivity mainActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
    	        	
    	// Start the request from the UI thread.
    	mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// The request is started from the UI thread, and its completion callback then
            	// moves to the GL thread for the native call.
            	request.executeAsync();
            }
    	});
    }
    
    /**
     * Follows the same flow as requestUserData but for the friend list; friendsDataOk receives the
     * full response object as JSON, not the parsed users list.
     */
    public static void requestFriendsData() {
    	Log.d("PLAYFIRST", "Request friend data");
    
    	// Send request to get friend list
    	Request.GraphUserListCallback gcb = new Request.GraphUserListCallback() {
            @Override
            public void onCompleted(List<GraphUser> users, Response response) 
            {
            	final Cocos2dxActivity mainActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
            	
            	if (response.getError() != null) {
            		mainActivity.runOnGLThread(new Runnable() {
						public void run() {
							friendsDataFail();   			
						}
            		});
            	} else {
                    GraphObject graphObject = response.getGraphObject();
  
                    JSONObject jsonObject= graphObject.getInnerJSONObject();
                	final String jsonString = jsonObject.toString();
            		
            		mainActivity.runOnGLThread(new Runnable() {
						public void run() {
							friendsDataOk(jsonString);
						}
					});
            	}
            }  
      	};
        	
    	final Request request = Request.newMyFriendsRequest(Session.getActiveSession(), gcb);
        final Cocos2dxActivity mainActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
    	        	
    	// Start the request from the UI thread.
    	mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	request.executeAsync();
            }
    	});
    }
    
    /**
     * Sends query as the q parameter of a GET request to the /fql Graph path, and captures queryId
     * so it is passed back along with the result text.
     */
    public static void requestFQLQuery(String query, final int queryId) {
    	Log.d("PLAYFIRST", "Request FQL query");
    
    	// Send the FQL query
    	Request.Callback gcb = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
            	final Cocos2dxActivity mainActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
            	
            	if (response.getError() != null) {
            		mainActivity.runOnGLThread(new Runnable() {
						public void run() {
							fqlQueryFail();   			
						}
            		});
            	} else {
                    GraphObject graphObject = response.getGraphObject();
  
                    JSONObject jsonObject= graphObject.getInnerJSONObject();
                	final String jsonString = jsonObject.toString();
            		
            		mainActivity.runOnGLThread(new Runnable() {
						public void run() {
							fqlQueryOk(queryId, jsonString);
						}
					});
            	}
            }  
      	};
        	
        // The Bundle becomes the request's parameters, so the query text travels under the key q.
        Bundle params = new Bundle();
        params.putString("q", query);

    	Session session = Session.getActiveSession();
    	final Request request =  new Request(
        	    session,
        	    "/fql",
        	    params,
        	    HttpMethod.GET,
        	    gcb);

        final Cocos2dxActivity mainActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
    	        	
    	// Start the request from the UI thread.
    	mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	request.executeAsync();
            }
    	});
    }
    
    /**
     * Opens a feed dialog filled with the five strings and maps its outcome to one of four status
     * strings for postStoryCompleted. Everything runs inside runOnUiThread because the dialog is
     * built and shown on the UI thread.
     */
    public static void postStory(final String linkURL, final String picture, final String name, final String caption, final String description) {
    	Log.d("PLAYFIRST", "Post story");

    	final Cocos2dxActivity mainActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
    	
    	mainActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    		    Bundle postParams = new Bundle();
    		    postParams.putString("link", linkURL);
    		    postParams.putString("picture", picture);
    		    postParams.putString("name", name);
    		    postParams.putString("caption", caption);
    		    postParams.putString("description", description);
    			
    			WebDialog feedDialog = (
    				    new WebDialog.FeedDialogBuilder(mainActivity,
    				        Session.getActiveSession(),
    				        postParams))
    				        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

    				            @Override
    				            public void onComplete(Bundle values,
    				                FacebookException error) {
    				                // No error plus a post_id gives OK, and no error without a
    				                // post_id gives CANCELLED. A
    				                // FacebookOperationCanceledException gives CLOSED, and any
    				                // other error gives FAIL.
    				                if (error == null) {
    				                    // A post Id means the story was posted.
    				                    final String postId = values.getString("post_id");
    				                    
    				                    if (postId != null) {
    				                    	mainActivity.runOnGLThread(new Runnable() {
												public void run() {
													postStoryCompleted("POST_STORY_OK");
												}
        				                    });
    				                    } else {
    				                    	mainActivity.runOnGLThread(new Runnable() {
												public void run() {
													postStoryCompleted("POST_STORY_CANCELLED");
												}
        				                    });
    				                    }
    				                } else if (error instanceof FacebookOperationCanceledException) {
    				                	mainActivity.runOnGLThread(new Runnable() {
											public void run() {
    				                            postStoryCompleted("POST_STORY_CLOSED");
											}
        				                });
    				                } else {
    				                	mainActivity.runOnGLThread(new Runnable() {
											public void run() {
    				                            postStoryCompleted("POST_STORY_FAIL");   	
											}
        				                });
    				                }   
    				            }

    				        })
    				        .build();
    				    feedDialog.show();
    		}
    	});
    }  
    
    /**
     * Opens a requests dialog; a null or empty facebookId leaves out the to parameter, so the
     * dialog opens with no preset recipient.
     */
    public static void sendInvite(final String facebookId, final String message, final String title) {
    	Log.d("PLAYFIRST", "Send invite");
    	
    	final Cocos2dxActivity mainActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
    	
    	mainActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    		    Bundle params = new Bundle();
    		    
    		    if (facebookId != null && facebookId.length() > 0) {
    		    	params.putString("to", facebookId);
    		    }
    		    
    		    params.putString("message", message);
    		    params.putString("title", title);

    		    WebDialog requestsDialog = (
    				    new WebDialog.RequestsDialogBuilder(mainActivity,
    				        Session.getActiveSession(),
    				        params))
    				        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

    				            @Override
    				            public void onComplete(Bundle values, FacebookException error) {

    				            	// Every result key that starts with "to" adds its value as a
    				            	// recipient id; for example keys to[0] and to[1] would add two
    				            	// entries. When values is null the list stays empty and an
    				            	// empty array is sent.
    				            	ArrayList <String> facebookIdList = new ArrayList <String> ();
    				            	
    				            	if (values != null) {
        								for (String key : values.keySet()) {
        								    if (key.startsWith("to")) {
        								    	String facebookId = values.getString(key);
        								    	facebookIdList.add(facebookId);
        								    }
        								}
    				            	}
    				            	
    				            	// The array is built once, before branching, so every status
    				            	// outcome passes the same recipient list.
    				            	final String facebookIdArray[] = facebookIdList.toArray(new String[facebookIdList.size()]);
    				            	
    				                // A FacebookOperationCanceledException maps to
    				                // SEND_INVITE_CANCELLED here, the same status as a result with
    				                // no request id, whereas postStory reports a cancel as CLOSED.
    				                if (error == null) {
    				                    // A request Id means the invite was sent.
    				                    final String requestId = values.getString("request");
    				                    
    				                    if (requestId != null) {
    				                    	mainActivity.runOnGLThread(new Runnable() {
												public void run() {
													sendInviteCompleted("SEND_INVITE_OK", facebookIdArray);
												}
        				                    });
    				                    } else {
      				                    	mainActivity.runOnGLThread(new Runnable() {
												public void run() {
													sendInviteCompleted("SEND_INVITE_CANCELLED", facebookIdArray);
												}
        				                    });
    				                    }
    				                } else if (error instanceof FacebookOperationCanceledException) {
    				                	mainActivity.runOnGLThread(new Runnable() {
											public void run() {
    				                            sendInviteCompleted("SEND_INVITE_CANCELLED", facebookIdArray);
											}
        				                });
    				                } else {
    				                	mainActivity.runOnGLThread(new Runnable() {
											public void run() {
    				                            sendInviteCompleted("SEND_INVITE_FAIL", facebookIdArray);  	
											}
        				                });
    				                }   
    				            }

    				        })
    				        .build();
    				    requestsDialog.show();
    		}
    	});
    }
}
