package pku.as.metadata;

/**
 * Bean kinds, as the codes getEjbType returns: 0 stateless session, 1 stateful session,
 * 2 bean-managed entity, 3 container-managed entity, 4 message-driven.
 */
public interface EjbTypes {
}
