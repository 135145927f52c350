package fr.bradevio.data.bdd;

/**
 * Elément proposé dans une liste à choix multiples
 */
public interface MultiBoxItem
{
}
