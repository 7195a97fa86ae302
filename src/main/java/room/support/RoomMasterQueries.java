/*
 * Builds SQL storing the given identity hash in room_master_table, replacing any existing row.
 */
package room.support;

public class RoomMasterQueries {
    public static String insertMasterHashSql(String masterHash) {
        return "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + masterHash + "')";
    }
}
