package fr.bradevio.data.bdd;

/**
 * Véhicule (table t_vehicule)
 */
public class Vehicule
{
}
