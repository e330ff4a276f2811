/*
 * The stand-in server's endpoints of the mine, settings, account and store screens (ui/mine, ui/appreciation).
 */
package weicharity.server;

class MineEndpoints {
    static void register(StandInServer s, Db db) {
    }
}
