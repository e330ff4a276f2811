/*
 * The stand-in server's endpoints of the trends, project, donation and assistant screens (ui/trends).
 */
package weicharity.server;

class TrendsEndpoints {
    static void register(StandInServer s, Db db) {
    }
}
