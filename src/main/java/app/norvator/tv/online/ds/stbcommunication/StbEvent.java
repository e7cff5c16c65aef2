package app.norvator.tv.online.ds.stbcommunication;

/**
 * Base Class for all events from STB
 */
public class StbEvent {

    private final StbInfoType mInfoType;
    /**
     * May be null. It is untyped, so callers cast it according to the event's info type.
     */
    private final Object mParams;
    private int zn;

    /**
     * Creates StbEvent
     * @param infoType      determines what has happened to STB
     * @param params        optional params with additional info (keycode ..)
     */
    public StbEvent(StbInfoType infoType, Object params){
        mInfoType = infoType;
        mParams = params;
    }

    public StbInfoType getInfoType(){
        return mInfoType;
    }

    public Object getParams(){
        return mParams;
    }

    /**
     * @return Z number of the event, 0 if none was set.
     */
    public int getZn() {
        return zn;
    }

    public void setZn(int zn) {
        this.zn = zn;
    }
}
