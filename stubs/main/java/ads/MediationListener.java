// Stand-in for the mediation ad loader callback that e_2 takes (no member is called).
package ads;

public interface MediationListener {
}
