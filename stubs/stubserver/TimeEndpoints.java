/*
 * Stand-in for the time server that the library's time sync (TimeSyncService through
 * TimeFromServer) asks: GET /time answers the server's current time as yyyy-MM-dd HH:mm:ss, in
 * GB2312 as the library decodes it.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeEndpoints {
	public static final String TIME_PATH = "/time";

	public TimeEndpoints(StubServer stub) {
		stub.http().createContext(TIME_PATH, ex -> StubServer.reply(ex,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "GB2312"));
	}
}
