package yoga.androidbus.core;

import android.app.Service;

/**
 * Super class for services to interact with bus
 */
public abstract class BusService extends Service implements Subscriber {

}
