/*
 * Flattens a playback error into five display strings for JSON transport: timestamp, summary, long
 * message, URL and page title. The two-argument constructor resolves the URL and page title
 * against the load test result. The copy constructor and the setters let a copy be built or
 * edited. Equality and hashing use all five strings.
 */
package com.peltanor.controller.service.resource;

import com.webperfcenter.trainer.model.PlaybackError;
import com.webperformanceinc.datamodel.metrics.loadtest.LoadtestResult;

import java.util.Date;

/***
 * A serializable wrapper around the error class holding what 
 * data needs to be sent to the client.
 */
public class LoadtestError{

    /**
     * Leaves every field as the empty string, so a serializer can create the object and fill it
     * through the setters.
     */
    public LoadtestError(){
    }
    
    public LoadtestError(PlaybackError err, LoadtestResult loadtest_result){
        _message = err.getLongDescription();
        _summary = err.getDescription();
        // The raw error time is taken as epoch milliseconds and formatted with Date.toString, so
        // the text follows the JVM's default time zone and is meant for display.
        _timestamp = new Date(err.getTime()).toString();
        _url_text = err.getURL(loadtest_result);
        _page_title = err.getTxnTitle(loadtest_result);
    }
    
    public LoadtestError( LoadtestError original )
    {
       _message = original._message;
       _url_text = original._url_text;
       _summary = original._summary;
       _timestamp = original._timestamp;
       _page_title = original._page_title;
    }


    
    public String getTimestampText(){
        return _timestamp;
    }
    
    public void setTimeStampText(String time_elapsed_text){
        _timestamp = time_elapsed_text;
    }
    
    public String getSummary() {
        return _summary;
    }

    public void setSummary(String summary) {
        this._summary = summary;
    }
    
    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        this._message = message;
    }
    
    public String getURLText() {
        return _url_text;
    }

    public void setURLText(String url_text) {
        this._url_text = url_text;
    }

    public String getPageTitle() {
        return _page_title;
    }

    public void setPageTitle(String page_title) {
        this._page_title = page_title;
    }

    @Override
    public boolean equals(Object obj) {
       if ( !(obj instanceof LoadtestError )) {
          return false;
       }
       
       LoadtestError other = (LoadtestError) obj;
       
       // All five strings must match exactly. Because fields start as empty strings rather than
       // null, each can be compared without a null check.
       if ( _timestamp.equals(other._timestamp) &&
            _summary.equals(other._summary) &&
            _message.equals(other._message) &&
            _url_text.equals(other._url_text) &&
            _page_title.equals(other._page_title) 
            ) {
          return true;
       }
       else {
          return false;
       }
    }

    @Override
    public int hashCode() {
        // XORing the five string hashes keeps hashCode consistent with equals, since equal objects
        // have equal field hashes. Two errors with swapped summary and message values still hash
        // alike.
        int xor = _timestamp.hashCode() ^ 
                  _summary.hashCode() ^
                  _message.hashCode() ^
                  _url_text.hashCode() ^
                  _page_title.hashCode();
           
        return xor;
     }
    
    private String _timestamp = "";
    private String _summary = "";
    private String _message = "";
    private String _url_text = "";
    private String _page_title = "";

}
