/*
 * Base for billing events, holding a tag that defaults to an empty string.
 */
package app.billing.event;

public class BaseEvent {

    protected String tag = "";

}
