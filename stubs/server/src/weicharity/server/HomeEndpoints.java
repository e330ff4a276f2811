/*
 * The stand-in server's endpoints of the home, profile, login and publishing screens (ui/home, ui/issue).
 */
package weicharity.server;

class HomeEndpoints {
    static void register(StandInServer s, Db db) {
    }
}
