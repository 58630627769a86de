package cworld.webkit;

/**
 * Observer for the WebBackForwardList. Observe the activities of related to the WebBackForwardList.
 */
public abstract class WebBackForwardListClient {

    
    /**
     * Default hooks do nothing; subclasses override only the events they need.
     */
    public void onNewHistoryItem(WebHistoryItem item) {};

    
    public void onIndexChanged(WebHistoryItem item, int newIndex) {};

}
