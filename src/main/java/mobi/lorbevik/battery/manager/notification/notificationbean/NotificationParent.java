/*
 * Base type for the notification kinds: each subclass supplies the id, type, priority, styles and
 * icon, while this class holds a mutable show time. Identity is defined by id, so two instances of
 * the same kind compare equal even when their show times differ.
 */
package mobi.lorbevik.battery.manager.notification.notificationbean;

public abstract class NotificationParent {
    public abstract byte getNotificationType();

    public static final int NOTIFICATIONPARENT_NOBUTTON = 1;
    public static final int NOTIFICATIONPARENT_HASBUTTON_TITLE = 2;
    public static final int NOTIFICATIONPARENT_HASBUTTON_TITLE_SUBTITLE = 3;

    public abstract int getPriority();

    public abstract int getId();
    public abstract byte getUIStyle();
    public abstract byte getTitleStyle();
    public abstract byte getContentStyle();

    /**
     * Starts at 0 until setShowTime is called; ShowManagerList saves it next to the id.
     */
    public long showTime = 0;


    public String getTag(){
        return getClass().getSimpleName();
    }

    @Override
    public String toString(){
        return "{id:"+getId()+",tag:"+getTag()+",showTime:"+showTime+"}";
    }

    @Override
    public boolean equals(Object object) {
        if(object instanceof NotificationParent){
            NotificationParent notificationParent = (NotificationParent) object;
            // Only the ids are compared, so ShowManagerList.remove can drop a stored entry by
            // passing any instance with the same id.
            return this.getId() == notificationParent.getId();
        }else{
            return super.equals(object);
        }
    }

    /**
     * Returns this so an instance can be created and given its time in one expression, as
     * ShowManagerList.init does.
     */
    public NotificationParent setShowTime(long showTime){
        this.showTime = showTime;
        return this;
    }

    public long getShowTime(){
        return showTime;
    }

    public abstract int getSmallIconId();
}
